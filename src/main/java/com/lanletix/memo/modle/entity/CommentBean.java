/*
 * Comment model pairing the commenting user's UserInfoBean with a CommentData that holds the
 * comment's id, time, text and media markers. CommentData also keeps client-side upload and
 * download state, such as progress and local file paths. It uses FileUtils to work out where a
 * comment's attached media should be downloaded. Picture, Video and Audio hold "0" when the
 * comment has no media of that kind.
 */
package com.lanletix.memo.modle.entity;

import com.lanletix.memo.tools.FileUtils;

public class CommentBean {
    private UserInfoBean UserInfo;
    private CommentData Comment;

    public UserInfoBean getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        UserInfo = userInfo;
    }

    public CommentData getComment() {
        return Comment;
    }

    public void setComment(CommentData comment) {
        Comment = comment;
    }

    public static class CommentData {
        private String CID;
        private String Time;
        private String Words;

        /**
         * Because these default to "0", a comment whose markers are never set yields an empty path
         * from getNeedPath.
         */
        private String Picture = "0";
        private String Video = "0";
        private String Audio = "0";

        public String getIsUploadAudio() {
            return isUploadAudio;
        }

        public void setIsUploadAudio(String isUploadAudio) {
            this.isUploadAudio = isUploadAudio;
        }

        private String isUploadAudio;

        public String getIsUploadPictures() {
            return isUploadPictures;
        }

        public void setIsUploadPictures(String isUploadPictures) {
            this.isUploadPictures = isUploadPictures;
        }

        private String isUploadPictures;


        public String getLoadPicturePath() {
            return loadPicturePath;
        }

        private String loadPicturePath;

        public String getLoadAudioPath() {
            return loadAudioPath;
        }

        public void setLoadAudioPath(String path) {
            this.loadAudioPath = path;
        }

        private String loadAudioPath;

        private boolean isLoading;

        private boolean isUpload;

        /**
         * Progress is kept only in memory, and nothing in this class limits its range.
         */
        private int progress;

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        /**
         * Picks one download path by priority: video, then audio, then picture, testing each
         * marker against "0". For example, Video "0", Audio "1" and Picture "1" give the audio
         * path. Returns "" when all three are "0". CID is parsed with Integer.parseInt here, so a
         * null or non-numeric CID throws NumberFormatException rather than falling back to 0 as
         * getCIDInteger does.
         */
        public String getNeedPath(String UID, String MID) {
            String result = "";
            if (!"0".equals(Video)) {
                result = FileUtils.getDownloadVideoPath(UID, MID, Integer.parseInt(CID), 7);
            } else if (!"0".equals(Audio)) {
                result = FileUtils.getDownloadAudioPath(UID, MID, Integer.parseInt(CID), 8);
            } else if (!"0".equals(Picture)) {
                result = FileUtils.getDownloadPicturePath(UID, MID, Integer.parseInt(CID), 5);
            }
            return result;
        }

        public boolean isUpload() {
            return isUpload;
        }

        public void setUpload(boolean upload) {
            isUpload = upload;
        }

        public boolean isLoading() {
            return isLoading;
        }

        public void setLoading(boolean loading) {
            isLoading = loading;
        }

        public String getCID() {
            return CID;
        }

        /**
         * Parses CID and returns 0, printing the stack trace, on null or non-numeric input; "25"
         * gives 25.
         */
        public int getCIDInteger() {
            int result = 0;
            try {
                result = Integer.parseInt(CID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public void setCID(String CID) {
            this.CID = CID;
        }

        public String getTime() {
            return Time;
        }

        public void setTime(String time) {
            Time = time;
        }

        public String getPicture() {
            return Picture;
        }

        public void setPicture(String picture) {
            Picture = picture;
        }

        public String getVideo() {
            return Video;
        }

        public void setVideo(String video) {
            Video = video;
        }

        public String getAudio() {
            return Audio;
        }

        public void setAudio(String audio) {
            Audio = audio;
        }

        public String getWords() {
            return Words;
        }

        public void setWords(String words) {
            Words = words;
        }
    }
}

/*
 * Turns server reply text into values and beans for the app, using two parsing styles side by
 * side. org.json reads single fields such as errorCode, success, Status or Time, and the shared
 * Gson instance maps whole arrays and objects onto entity classes. Every list reader follows the
 * same path: getBaseBean copies the top-level Status into a fresh ListDataBean,
 * getJsonArrayToString cuts the named array out as text, and Gson turns that text into a typed
 * ArrayList stored with setData. JSONException is caught, printed and replaced by a fallback
 * value, but Gson calls are not wrapped, so Gson's exceptions reach the caller.
 */
package com.lanletix.memo.tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanletix.memo.modle.entity.AcceptInviteResBean;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.CommentBean;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.NearbyMemoFeedBean;
import com.lanletix.memo.modle.entity.NotifyMessageBean;
import com.lanletix.memo.modle.entity.RelationshipCircleBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.modle.entity.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json
 * <p/>
 * JSONObject  是无序的key，value
 * JSONArray 是有序
 */
public class JsonParse {

    /**
     * One Gson instance is reused by every Gson call here and by SharedPreferenceUtility to save
     * and load the user; Gson keeps no per-call state, so a single instance serves all callers.
     */
    public static Gson gson = new Gson();

    // errorCode 为 400 表示成功
    public static boolean parseRegister(String json) {
        // optInt gives 0 when errorCode is absent or not numeric, so such replies count as
        // failure; text that is not a JSON object also ends as false through the catch below.
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int errorCode = jsonObject.optInt("errorCode");
            if (errorCode == 400) {
                success = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;

    }

    // errorCode 为 400 时返回 path，否则返回 "FAIL"
    public static String parseUploadResult(String json) {
        // "FAIL" is also the result when the text cannot be parsed; a 400 reply with no path gives
        // optString's empty default instead.
        String picUrl = "FAIL";
        try {
            JSONObject jsonObject = new JSONObject(json);
            int errorCode = jsonObject.optInt("errorCode");
            if (errorCode == 400) {
                picUrl = jsonObject.optString("path");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return picUrl;

    }

    /**
     * Reads only the first file's webURL from a reply shaped like {success:true,
     * files:[{webURL:...}]}. It returns an empty string when success is false or missing, when
     * files is absent, when the array is empty (getJSONObject(0) throws), or when the first entry
     * lacks webURL (getString throws); both throws are caught below.
     */
    public static String getUploadResult(String json) {
        String picUrl = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean success = jsonObject.optBoolean("success");
            if (success) {
                JSONArray files = jsonObject.optJSONArray("files");
                if (files != null) {
                    JSONObject jo = files.getJSONObject(0);
                    picUrl = jo.getString("webURL");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return picUrl;
    }

    /**
     * 解析多个上传的文件
     *
     * @param json
     * @return 各文件的 webURL
     */
    public static List<String> getUploadResults(String json) {
        // URLs are added in array order; if an entry lacks webURL, getString throws and ends the
        // loop, so the list keeps only the URLs read before that entry.
        List<String> resultDatas = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean success = jsonObject.optBoolean("success");
            if (success) {
                JSONArray files = jsonObject.optJSONArray("files");
                if (files != null) {
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject jo = files.getJSONObject(i);
                        String webURL = jo.getString("webURL");
                        resultDatas.add(webURL);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultDatas;
    }

    /**
     * Sets only Status, creating a BaseBean when null is passed, and returns the same object it
     * was given; the list readers depend on this for their casts to hold. If the text cannot be
     * parsed, the bean comes back with Status untouched.
     */
    public static BaseBean getBaseBean(BaseBean bO, String json) {
        try {
            if (bO == null) {
                bO = new BaseBean();
            }
            JSONObject jsonObject = new JSONObject(json);
            bO.setStatus(jsonObject.optString("Status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bO;
    }

    /**
     * Copies the top-level fields one by one, and the story name is taken from the NodeName key.
     * Missing keys become empty strings, and a parse failure leaves every field unset.
     */
    public static AcceptInviteResBean getAcceptInviteResult(String json) {
        AcceptInviteResBean bean = new AcceptInviteResBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean.setStatus(jsonObject.optString("Status"));
            bean.setUID(jsonObject.optString("UID"));
            bean.setMID(jsonObject.optString("MID"));
            bean.setOpenStat(jsonObject.optString("OpenStat"));
            bean.setStoryName(jsonObject.optString("NodeName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Serialises the array under name back to JSON text so Gson can parse it with a type token.
     * "[]" is returned when parsing fails or when name is missing or not an array, so callers then
     * get an empty list.
     */
    public static String getJsonArrayToString(String json, String name) {
        String result = "[]";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject == null) {
                return result;
            }
            JSONArray jsonArray = jsonObject.optJSONArray(name);
            if (jsonArray == null) {
                return result;
            }
            result = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the whole text onto clz with nothing caught, so malformed text throws Gson's unchecked
     * exception; empty text gives null.
     */
    public static <T extends BaseBean> T getSingleOBj(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }

    /**
     * Reads Status first, then maps the MemoNodes array onto MemoFeedBean items; the cast holds
     * because getBaseBean returns the bean it was passed.
     */
    public static ListDataBean getMemoFeed(String json) {
        ListDataBean<MemoFeedBean> dataBean = new ListDataBean<MemoFeedBean>();
        dataBean = (ListDataBean<MemoFeedBean>) getBaseBean(dataBean, json);
        String jsonArrayToString = getJsonArrayToString(json, "MemoNodes");
        // Because of the "[]" fallback, a reply without MemoNodes still ends with an empty list in
        // data.
        if (jsonArrayToString != null) {
            ArrayList<MemoFeedBean> memoFeedBeen = gson.fromJson(jsonArrayToString, new TypeToken<ArrayList<MemoFeedBean>>() {
            }.getType());
            dataBean.setData(memoFeedBeen);
        }
        return dataBean;
    }

    /**
     * Same steps as getMemoFeed(String), except that the caller chooses the array key.
     */
    public static ListDataBean getMemoFeed(String json, String keyName) {
        ListDataBean<MemoFeedBean> dataBean = new ListDataBean<MemoFeedBean>();
        dataBean = (ListDataBean<MemoFeedBean>) getBaseBean(dataBean, json);
        String jsonArrayToString = getJsonArrayToString(json, keyName);
        if (jsonArrayToString != null) {
            ArrayList<MemoFeedBean> memoFeedBeen = gson.fromJson(jsonArrayToString, new TypeToken<ArrayList<MemoFeedBean>>() {
            }.getType());
            dataBean.setData(memoFeedBeen);
        }
        return dataBean;
    }

    /**
     * Maps the array under keyName onto SliceBean items after Status has been copied.
     */
    public static ListDataBean getSlice(String json, String keyName) {
        ListDataBean<SliceBean> dataBean = new ListDataBean<SliceBean>();
        dataBean = (ListDataBean<SliceBean>) getBaseBean(dataBean, json);
        String jsonArrayToString = getJsonArrayToString(json, keyName);
        if (jsonArrayToString != null) {
            ArrayList<SliceBean> sliceBeans = gson.fromJson(jsonArrayToString, new TypeToken<ArrayList<SliceBean>>() {
            }.getType());
            dataBean.setData(sliceBeans);
        }
        return dataBean;
    }

    /**
     * Reads the MemoNodes array as NearbyMemoFeedBean items; the same reply's Direction is read
     * separately by getNearyMemoFeedDirection, so both methods parse the same text.
     */
    public static ListDataBean getNearyMemoFeed(String json) {
        ListDataBean<NearbyMemoFeedBean> dataBean = new ListDataBean<>();
        dataBean = (ListDataBean<NearbyMemoFeedBean>) getBaseBean(dataBean, json);
        String jsonArrayToString = getJsonArrayToString(json, "MemoNodes");
        if (jsonArrayToString != null) {
            ArrayList<NearbyMemoFeedBean> memoFeedBeen = gson.fromJson(jsonArrayToString, new TypeToken<ArrayList<NearbyMemoFeedBean>>() {
            }.getType());
            dataBean.setData(memoFeedBeen);
        }
        return dataBean;
    }

    /**
     * Returns the top-level Direction, empty when the key is missing or the text cannot be parsed.
     */
    public static String getNearyMemoFeedDirection(String json) {
        String direction = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            direction = jsonObject.optString("Direction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return direction;
    }

    /**
     * Maps the CircleInfo array onto relationship circle beans.
     */
    public static ListDataBean getCircleList(String json) {
        ListDataBean<RelationshipCircleBean> dataBean = new ListDataBean<>();
        dataBean = (ListDataBean<RelationshipCircleBean>) getBaseBean(dataBean, json);
        String jsonArrayToString = getJsonArrayToString(json, "CircleInfo");
        if (jsonArrayToString != null) {
            ArrayList<RelationshipCircleBean> relationshipCircleBeen = gson.fromJson(jsonArrayToString, new TypeToken<ArrayList<RelationshipCircleBean>>() {
            }.getType());
            dataBean.setData(relationshipCircleBeen);
        }
        return dataBean;
    }

    /**
     * The "0" default survives only a parse failure; a parsed reply without Total gives an empty
     * string, so a numeric conversion must allow for both.
     */
    public static String getCommentTotal(String json) {
        String total = "0";
        try {
            JSONObject jsonObject = new JSONObject(json);
            total = jsonObject.optString("Total");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Maps the CommentInfo array onto comments; the Total field is read separately by
     * getCommentTotal.
     */
    public static ListDataBean<CommentBean> getCommentList(String json) {
        ListDataBean<CommentBean> dataBean = new ListDataBean<>();
        dataBean = (ListDataBean<CommentBean>) getBaseBean(dataBean, json);
        String jsonArrayToString = getJsonArrayToString(json, "CommentInfo");
        if (jsonArrayToString != null) {
            ArrayList<CommentBean> commentBeens = gson.fromJson(jsonArrayToString, new TypeToken<ArrayList<CommentBean>>() {
            }.getType());
            dataBean.setData(commentBeens);
        }
        return dataBean;
    }

    /**
     * Maps the FollowUsers array onto followers.
     */
    public static ListDataBean<FollowerBean> getFollowers(String json) {
        ListDataBean<FollowerBean> dataBean = new ListDataBean<>();
        dataBean = (ListDataBean<FollowerBean>) getBaseBean(dataBean, json);
        String jsonArrayToString = getJsonArrayToString(json, "FollowUsers");
        if (jsonArrayToString != null) {
            ArrayList<FollowerBean> followerBeen = gson.fromJson(jsonArrayToString, new TypeToken<ArrayList<FollowerBean>>() {
            }.getType());
            dataBean.setData(followerBeen);
        }
        return dataBean;
    }

    /**
     * Reads the UserInfo key; getLikeUsers reads the same key and gives the same result for the
     * same text.
     */
    public static ListDataBean<UserInfoBean> getUsers(String json) {
        ListDataBean<UserInfoBean> listDataBean = new ListDataBean<>();
        listDataBean = (ListDataBean<UserInfoBean>) getBaseBean(listDataBean, json);
        String jsonArrayToString = getJsonArrayToString(json, "UserInfo");
        if (jsonArrayToString != null) {
            ArrayList<UserInfoBean> userInfoBeen = gson.fromJson(jsonArrayToString, new TypeToken<ArrayList<UserInfoBean>>() {
            }.getType());
            listDataBean.setData(userInfoBeen);
        }
        return listDataBean;
    }

    /**
     * Same as getUsers, but the users come from the ShareUsers array.
     */
    public static ListDataBean<UserInfoBean> getShareUsers(String json) {
        ListDataBean<UserInfoBean> dataBean = new ListDataBean<>();
        dataBean = (ListDataBean<UserInfoBean>) getBaseBean(dataBean, json);
        String jsonArrayToString = getJsonArrayToString(json, "ShareUsers");
        if (jsonArrayToString != null) {
            ArrayList<UserInfoBean> userInfoBeanList = gson.fromJson(jsonArrayToString, new TypeToken<ArrayList<UserInfoBean>>() {
            }.getType());
            dataBean.setData(userInfoBeanList);
        }
        return dataBean;
    }

    public static ListDataBean<UserInfoBean> getLikeUsers(String json) {
        ListDataBean<UserInfoBean> dataBean = new ListDataBean<>();
        dataBean = (ListDataBean<UserInfoBean>) getBaseBean(dataBean, json);
        String jsonArrayToString = getJsonArrayToString(json, "UserInfo");
        if (jsonArrayToString != null) {
            ArrayList<UserInfoBean> userInfoBeanList = gson.fromJson(jsonArrayToString, new TypeToken<ArrayList<UserInfoBean>>() {
            }.getType());
            dataBean.setData(userInfoBeanList);
        }
        return dataBean;
    }

    /**
     * Expects the whole text to be a JSON array, the form SharedPreferenceUtility stores;
     * malformed text throws Gson's unchecked exception to the caller.
     */
    public static List<NotifyMessageBean.Connection> getConnectionMessage(String json) {
        List<NotifyMessageBean.Connection> connections = gson.fromJson(json, new TypeToken<ArrayList<NotifyMessageBean.Connection>>() {
        }.getType());
        return connections;
    }

    /**
     * Same as getConnectionMessage, for share messages.
     */
    public static List<NotifyMessageBean.Share> getShareMessage(String json) {
        List<NotifyMessageBean.Share> connections = gson.fromJson(json, new TypeToken<ArrayList<NotifyMessageBean.Share>>() {
        }.getType());
        return connections;
    }

    /**
     * Same as getConnectionMessage, for interaction messages.
     */
    public static List<NotifyMessageBean.Interaction> getInteractionMessage(String json) {
        List<NotifyMessageBean.Interaction> connections = gson.fromJson(json, new TypeToken<ArrayList<NotifyMessageBean.Interaction>>() {
        }.getType());
        return connections;
    }

    /**
     * Unlike the other single-field readers, this one falls back to null, and only when parsing
     * fails; a parsed reply without Time gives an empty string.
     */
    public static String getTime(String json) {
        String time = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            time = jsonObject.optString("Time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return time;
    }
}

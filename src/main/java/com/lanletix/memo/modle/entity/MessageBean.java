/*
 * Collects one message that arrives in pieces: a MessageHeader with type, body length, offset and
 * total; an optional FileHeader naming the file; and three separate bodies: text in a
 * StringBuilder, raw bytes and file bytes. Each body can grow through its append method. Every
 * byte append copies into a new array, so the cost grows with the size already collected. isFile
 * is a flag that is only stored here.
 */
package com.lanletix.memo.modle.entity;

public class MessageBean {

    public final static int MESSAGE_TYPE_UPLOAD_FILE = 0x40;
    public final static int MESSAGE_TYPE_LOAD_FILE = 0x44;
    /** 用于文件读取的消息头部。 */
    public static class FileHeader{
        //send
        public int sendUID;
        //receive
        public int receiveUID;
        /** 文件子ID */
        public int SID;
        /** 用户ID */
        public int UID;
        /** 备忘录ID */
        public int MID;
        /** 文件编号 */
        public int Index;
        /** 文件类型 */
        public int Type;

        /**
         * Fills the file identity fields; sendUID and receiveUID stay 0.
         */
        public FileHeader(int UID, int MID, int SID, int Index, int Type) {
            this.UID = UID;
            this.MID = MID;
            this.SID = SID;
            this.Index = Index;
            this.Type = Type;
        }

        /**
         * Fills sender and receiver; UID, MID and SID stay 0.
         */
        public FileHeader(int Index, int Type, int sendUID, int receiveUID) {
            this.Index = Index;
            this.Type = Type;
            this.sendUID = sendUID;
            this.receiveUID = receiveUID;
        }

        public int getSID() {
            return SID;
        }

        public void setSID(int SID) {
            this.SID = SID;
        }

        public int getUID() {
            return UID;
        }

        public void setUID(int UID) {
            this.UID = UID;
        }

        public int getMID() {
            return MID;
        }

        public void setMID(int MID) {
            this.MID = MID;
        }

        public int getIndex() {
            return Index;
        }

        public void setIndex(int index) {
            this.Index = index;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            this.Type = type;
        }
    }

    /**
     * Holds four ints; nothing here ties them to the lengths of the body arrays.
     */
    public static class MessageHeader {
        public MessageHeader(int messageType, int messageBodyLength
                , int messageBodyOffset, int messageTotal) {
            this.messageType = messageType;
            this.messageBodyLength = messageBodyLength;
            this.messageBodyOffset = messageBodyOffset;
            this.messageTotal = messageTotal;
        }

        public int messageType;
        public int messageBodyLength;
        public int messageBodyOffset;
        public int messageTotal;

        /**
         * Leaves every field at 0.
         */
        public MessageHeader() {

        }

        public int getMessageType() {
            return messageType;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }

        public int getMessageBodyLength() {
            return messageBodyLength;
        }

        public void setMessageBodyLength(int messageBodyLength) {
            this.messageBodyLength = messageBodyLength;
        }

        public int getMessageBodyOffset() {
            return messageBodyOffset;
        }

        public void setMessageBodyOffset(int messageBodyOffset) {
            this.messageBodyOffset = messageBodyOffset;
        }

        public int getMessageTotal() {
            return messageTotal;
        }

        public void setMessageTotal(int messageTotal) {
            this.messageTotal = messageTotal;
        }
    }

    /**
     * The text body is kept apart from byteMessageBody; getBody never shows byte appends.
     */
    private StringBuilder mBodyDataBuilder;
    private FileHeader fileHeader;
    private byte[] byteMessageBody;
    private MessageHeader header;
    private byte[] fileData;
    private boolean isFile;

    public MessageBean() {
        // Created here so that appendBody(String) and getBody work before any setBody call.
        mBodyDataBuilder = new StringBuilder();
    }

    public MessageHeader getHeader() {
        return header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    public FileHeader getFileHeader() {
        return fileHeader;
    }

    public void setFileHeader(FileHeader fileHeader) {
        this.fileHeader = fileHeader;
    }

    public String getBody() {
        return mBodyDataBuilder.toString();
    }

    public void setBody(String body) {
        // Replaces the builder rather than clearing it; Java's StringBuilder.append(null) writes
        // "null", so setBody(null) reads back as "null".
        mBodyDataBuilder = new StringBuilder();
        mBodyDataBuilder.append(body);
    }

    public byte[] getByteMessageBody() {
        return byteMessageBody;
    }

    public void setByteMessageBody(byte[] byteMessageBody) {
        this.byteMessageBody = byteMessageBody;
    }

    public void appendBody(String body) {
        mBodyDataBuilder.append(body);
    }

    public void appendBody(byte[] body) {
        // Copies the old bytes and then the new ones into a fresh array, so 3 bytes plus 2 gives
        // 5. If either side is null, the field takes body as is: the first append keeps the
        // caller's array itself, and appending null drops what was collected.
        if (byteMessageBody != null && body != null) {
            byte[] temp = new byte[byteMessageBody.length + body.length];
            System.arraycopy(byteMessageBody, 0, temp, 0, byteMessageBody.length);
            System.arraycopy(body, 0, temp, byteMessageBody.length, body.length);
            byteMessageBody = null;
            byteMessageBody = temp;
        }else {
            byteMessageBody = body;
        }
    }

    public void appendFileBody(byte[] data) {
        // Same join rule as appendBody, applied to fileData.
        if(fileData != null && data != null) {
            byte[] dstFileData = new byte[fileData.length + data.length];
            System.arraycopy(fileData, 0, dstFileData, 0, fileData.length);
            System.arraycopy(data, 0, dstFileData, fileData.length, data.length);
            fileData = dstFileData;
        }else {
            fileData = data;
        }
    }

    public int getBodyActualLength() {
        // Counts only the byte body, not the text or the file data; 0 before any byte append.
        return byteMessageBody == null ? 0 : byteMessageBody.length;
    }

    public void setIsFile(boolean isFile) {
        this.isFile = isFile;
    }

    public boolean getIsFile() {
        return isFile;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public byte[] getFileData() {
        return fileData;
    }

}

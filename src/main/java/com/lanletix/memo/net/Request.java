/*
 * Describes one outgoing message: a MessageBean with header and body, plus a tag, a response tag,
 * a listener, a cancel flag and a file type. Builder collects the fields, and build produces one
 * of two kinds of message. A file-chunk message uses its header values exactly as given. A text
 * message takes its body from bytes, a string or serialized parameters, in that order. Priority is
 * fixed at NORMAL and compareTo returns 0.
 */
package com.lanletix.memo.net;

import android.text.TextUtils;
import android.util.Log;

import com.lanletix.memo.modle.entity.MessageBean;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.ByteConvertUtils;

import java.util.HashMap;
import java.util.Map;

public class Request implements Comparable<Request> {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH
    }

    private MessageBean message;

    private int fileType;

    /** 如果取消标记为true,则执行时直接跳过 */
    private boolean mCanceled = false;

    private Object mTag;

    /** 跟单独请求唯一对应 */
    private int mResponseTag;

    private IResponse mResponse;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public MessageBean getMessage() {
        return message;
    }

    /**
     * Always NORMAL; setPriority discards its argument.
     */
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public void setPriority(Priority priority) {
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    @Override
    public int compareTo(Request another) {
        return 0;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void setCanceled(boolean cancel) {
        mCanceled = cancel;
    }

    public void setResponseTag(int responseTag) {
        mResponseTag = responseTag;
    }

    public int getResponseTag() {
        return mResponseTag;
    }

    public void setResponseListener(IResponse listener) {
        mResponse = listener;
    }

    public IResponse getResponseListener() {
        return mResponse;
    }

    /**
     * Public fields persist across builds. build writes the derived body back into them, so a
     * second build on the same Builder reuses the first body even if the parameters changed.
     */
    public static class Builder {
        public int messageType;
        public int messageBodyLength;
        public int messageBodyOffset;
        public int messageTotal;
        public Object tag;
        public String messageBody;
        public byte[] byteMessageBody;
        public byte[] fileData;
        public IResponse response;
        public int responseTag;
        public boolean isFile;
        public Map<String, String> parameter = new HashMap<String, String>();
        public int fileType;

        public Builder setFileData(byte[] fileData) {
            this.fileData = fileData;
            return this;
        }

        public Builder isFile(boolean falg) {
            this.isFile = falg;
            return this;
        }

        public Builder setFileType(int type) {
            this.fileType = type;
            return this;
        }

        public int getFileType() {
            return this.fileType;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Call this after setMessageType, which overwrites the tag.
         */
        public Builder setResponseType(int responseTag) {
            this.responseTag = responseTag;
            return this;
        }

        public Builder setResponse(IResponse responseListener) {
            this.response = responseListener;
            return this;
        }

        public Builder setMessageType(int messageType) {
            this.messageType = messageType;
            // Example: type 10 gives response tag 11, and any tag set earlier through
            // setResponseType is lost.
            this.responseTag = messageType + 1;  //响应类型为请求类型 + 1
            return this;
        }

        public Builder setMessageBodyLength(int codeLength) {
            this.messageBodyLength = codeLength;
            return this;
        }

        public Builder setMessageBodyOffset(int codeOffset) {
            this.messageBodyOffset = codeOffset;
            return this;
        }

        public Builder setMessageTotal(int messageTotal) {
            this.messageTotal = messageTotal;
            return this;
        }

        public Builder setMessageBody(String messageBody) {
            this.messageBody = messageBody;
            return this;
        }

        /**
         * A byte body set here takes precedence over both the string body and the parameters in
         * build.
         */
        public Builder setMessageBody(byte[] messageBody) {
            byteMessageBody = messageBody;
            return this;
        }

        public Builder setParamter(String key, String value) {
            parameter.put(key, value);
            return this;
        }

        /**
         * Replaces the map, dropping entries added by earlier setParamter(key, value) calls.
         */
        public Builder setParamter(Map<String, String> paramter) {
            this.parameter = paramter;
            return this;
        }

        public Request build() {
            Request request = null;
            // File path: header fields are copied as set, with no defaults, so an unset length or
            // total stays 0.
            if (isFile) {
                MessageBean.MessageHeader header = new MessageBean.MessageHeader();
                header.setMessageType(messageType);
                header.setMessageBodyLength(messageBodyLength);
                header.setMessageBodyOffset(messageBodyOffset);
                header.setMessageTotal(messageTotal);

                MessageBean messageBean = new MessageBean();
                messageBean.setIsFile(true);
                messageBean.setFileData(fileData);
                messageBean.setHeader(header);

                request = new Request();
                request.setMessage(messageBean);
                request.setTag(tag);
                request.setResponseTag(responseTag);
                request.setResponseListener(response);
            } else {
                // Fallback order: byte body, then string body, then the parameter map via
                // ByteConvertUtils.toParameterString. getBytes uses the platform default charset.
                if (byteMessageBody == null) {
                    if (TextUtils.isEmpty(messageBody)) {
                        messageBody = ByteConvertUtils.toParameterString(parameter);
                    }
                    byteMessageBody = messageBody.getBytes();
                }
                MessageBean.MessageHeader header = new MessageBean.MessageHeader();
                header.setMessageType(messageType);
                // 0 means use the whole body. For example, a 25-byte body with neither length nor
                // total set gets 25 for both, while explicit values pass through unchanged.
                header.setMessageBodyLength(messageBodyLength == 0 ? byteMessageBody.length : messageBodyLength);
                header.setMessageBodyOffset(messageBodyOffset);
                header.setMessageTotal(messageTotal == 0 ? byteMessageBody.length : messageTotal);

                MessageBean messageBean = new MessageBean();
                messageBean.setByteMessageBody(byteMessageBody);
                messageBean.setHeader(header);
                messageBean.setByteMessageBody(byteMessageBody);
                Log.i("TAG", "build:bodyBytesLength:" + byteMessageBody.length);
                Log.i("TAG", "build:body" + messageBody);
                request = new Request();
                request.setMessage(messageBean);
                request.setTag(tag);
                request.setResponseTag(responseTag);
                request.setResponseListener(response);
                request.setFileType(fileType);
            }
            return request;
        }
    }

}

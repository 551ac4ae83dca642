package com.lanletix.memo.modle.entity;

/**
 * Common part of every server reply. Field names are the JSON keys, so Gson fills them directly.
 * Status "0" means success; Code 404 means "no data"; Msg is the server's error text.
 */
public class BaseBean {

    private String Status;
    private int Code;
    private String Msg;
    private String Direction;

    public boolean isSuccess() {
        return "0".equals(Status);
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public String getDirection() {
        return Direction;
    }

    public void setDirection(String direction) {
        Direction = direction;
    }
}

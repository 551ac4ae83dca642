package com.lanletix.memo.modle.entity;

/**
 * Reply of login, register and verify-code requests.
 */
public class LoginResult extends BaseBean {

    private String UID;

    public String getUID() {
        return UID;
    }
}

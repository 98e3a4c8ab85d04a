package com.mingle.justsayhi.models;

/**
 * Body {device_id, auth_token}: the device login, and the credentials of the vote, flag, watched
 * and primary-media calls.
 */
public class LoginRequest {
    private String device_id;
    private String auth_token;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }
}

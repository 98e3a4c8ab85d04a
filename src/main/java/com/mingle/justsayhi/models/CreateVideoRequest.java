package com.mingle.justsayhi.models;

/**
 * Body of createVideo and createPhoto: the uploaded file name and where it was taken.
 */
public class CreateVideoRequest {
    private String device_id;
    private String auth_token;
    private String name;
    private String location;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}

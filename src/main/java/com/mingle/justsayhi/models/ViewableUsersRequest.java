/*
 * Request body carrying a device id, an auth token and the user ids, as strings, that are to be
 * left out of the returned users.
 */
package com.mingle.justsayhi.models;

import java.util.ArrayList;

public class ViewableUsersRequest {
    private String device_id;
    private String auth_token;
    public ArrayList<String> excluded_user_ids;



    public ViewableUsersRequest(String device_id, String auth_token, ArrayList<String> excluded_user_ids) {
        this.device_id = device_id;
        this.auth_token = auth_token;
        this.excluded_user_ids = excluded_user_ids;
    }
}

/*
 * Request body carrying a device id, an auth token and the inbox user ids, as strings, whose
 * profiles are requested.
 */
package com.mingle.justsayhi.models;

import java.util.ArrayList;

public class GetInboxUserProfileRequest {
    private String device_id;
    private String auth_token;
    public ArrayList<String> inbox_user_ids;

    public GetInboxUserProfileRequest(String device_id, String auth_token, ArrayList<String> inbox_user_ids) {
        this.device_id = device_id;
        this.auth_token = auth_token;
        this.inbox_user_ids = inbox_user_ids;
    }
}

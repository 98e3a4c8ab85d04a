/*
 * Turns JSON text into inbox message and error-message model objects, building a default Gson for
 * each call; Gson returns null for null or empty text and throws on malformed JSON.
 */
package com.mingle.inbox.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mingle.inbox.model.MingleErrorMessage;
import com.mingle.inbox.model.MingleMessage;

public class InboxParseUtils {

    public static MingleMessage getInboxMessage(String messsageJSON) {
        Gson gson = new GsonBuilder().create();
        MingleMessage data = gson.fromJson(messsageJSON, MingleMessage.class);
        return data;
    }

    public static MingleErrorMessage getErrorMessage(String errorMessageJSON) {
        Gson gson = new GsonBuilder().create();
        MingleErrorMessage data = gson.fromJson(errorMessageJSON, MingleErrorMessage.class);
        return data;
    }

}

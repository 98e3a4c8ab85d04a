/*
 * Receives API results: the body plus an ApiActions code on success, a message on failure.
 */
package com.mingle.justsayhi.net.retrofitWrapper;

import com.google.gson.JsonObject;

public interface UIActionHandler {
    public void apiResponseSuccess(Object data, int actionType);
    public void apiResponseFailed(String message, JsonObject body);
}

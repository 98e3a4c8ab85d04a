package com.mingle.inbox.utils;

import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;

import java.io.IOException;
import java.util.Map;

import retrofit.client.Response;

/**
 * The inbox calls send the same default parameters and read error bodies the same way as the
 * app's own calls.
 */
public class RetroFitUtils {

    public static Map<String, String> defaultParams() {
        return ApiUtils.defaultParams();
    }

    public static String getBodyString(Response response) throws IOException {
        return com.mingle.justsayhi.utils.RetroFitUtils.getBodyString(response);
    }
}

// Stand-in for the Gson that the AWS Android SDK repackaged (com.amazonaws.com.google.gson): hands on to com.google.gson.Gson.
package com.amazonaws.com.google.gson;

public class Gson {

    private final com.google.gson.Gson gson;

    Gson(com.google.gson.Gson gson) {
        this.gson = gson;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}

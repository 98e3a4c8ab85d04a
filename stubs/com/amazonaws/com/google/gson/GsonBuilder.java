// Stand-in for the GsonBuilder that the AWS Android SDK repackaged (com.amazonaws.com.google.gson): hands on to com.google.gson.GsonBuilder.
package com.amazonaws.com.google.gson;

public class GsonBuilder {

    private final com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();

    public Gson create() {
        return new Gson(builder.create());
    }
}

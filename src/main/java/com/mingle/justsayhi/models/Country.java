package com.mingle.justsayhi.models;

/**
 * A country and its calling code, e.g. "Germany" and "49".
 */
public class Country {
    private String name;
    private long phone_code;

    public Country(String name, long phone_code) {
        this.name = name;
        this.phone_code = phone_code;
    }

    public String getName() {
        return name;
    }

    public long getPhone_code() {
        return phone_code;
    }
}

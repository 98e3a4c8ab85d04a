package com.mingle.justsayhi.models;

/**
 * Answer of checkConfirmStatus: {"confirmed": true|false}.
 */
public class ConfirmResponse {
    private boolean confirmed;

    public boolean getConfirmed() {
        return confirmed;
    }
}

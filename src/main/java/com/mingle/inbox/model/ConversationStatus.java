package com.mingle.inbox.model;

/**
 * Body of mark_as_read: {"status": "read"}.
 */
public class ConversationStatus {
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}

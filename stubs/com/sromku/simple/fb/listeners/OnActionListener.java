// Stand-in for Simple Facebook's base listener of a graph read, with the cursor of its next page.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.actions.Cursor;

public abstract class OnActionListener<T> {
    private Cursor<T> cursor;

    public void onThinking() {
    }

    public void onException(Throwable throwable) {
    }

    public void onFail(String reason) {
    }

    public void onComplete(T response) {
    }

    public boolean hasNext() {
        return cursor != null;
    }

    public Cursor<T> getCursor() {
        return cursor;
    }

    public void setCursor(Cursor<T> cursor) {
        this.cursor = cursor;
    }
}

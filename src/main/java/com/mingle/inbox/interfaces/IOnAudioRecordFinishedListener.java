/*
 * Declares one no-argument callback, onRecordFinished, for listeners to implement.
 */
package com.mingle.inbox.interfaces;

public interface IOnAudioRecordFinishedListener {
    void onRecordFinished();
}

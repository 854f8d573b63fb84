package com.valdelix.baselibrary.listeners;

/**
 * Start and end of an image flip. Called on the main thread.
 */
public interface OnRevListener {
    void onStart();

    void onEnd();
}

package com.valdelix.baselibrary.listeners;

/**
 * The photo file has been written. Called on the main thread.
 */
public interface OnPhotographListener {
    void onSuccess();
}

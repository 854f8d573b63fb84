package com.valdelix.baselibrary.listeners;

/**
 * Receives one parsed device frame: a code and its payload. Called on the main thread.
 */
public interface AnalysisListener {
    void data(int type, byte[] data);
}

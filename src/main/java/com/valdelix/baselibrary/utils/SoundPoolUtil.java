package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays short raw sounds.
 */
public class SoundPoolUtil {
    public static void play(Context context, int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        // create gives null when the sound cannot be opened.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}

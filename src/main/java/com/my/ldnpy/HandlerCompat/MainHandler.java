package com.my.ldnpy.HandlerCompat;

public interface MainHandler {
    void dismissKeyboard();

    /**
     * Each post returns false when the run was not queued.
     */
    boolean post(Runnable run);

    boolean postDelayed(Runnable run, long delayMillis);

    boolean postAtTime(Runnable run, long uptimeMillis);
}

package com.arthenica.mobileffmpeg.util;

/**
 * Stand-in for mobile-ffmpeg's util ExecuteCallback (not served): the return code and output of
 * one run.
 */
public interface ExecuteCallback {
    void apply(int returnCode, String commandOutput);
}

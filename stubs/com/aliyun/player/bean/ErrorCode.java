package com.aliyun.player.bean;

/** Stand-in for the Aliyun player SDK's error codes (the one the app tests for). */
public enum ErrorCode {
    ERROR_ARTP_UNKNOWN
}

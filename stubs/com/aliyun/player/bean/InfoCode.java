package com.aliyun.player.bean;

/** Stand-in for the Aliyun player SDK's info codes (the one the app reads). */
public enum InfoCode {
    CurrentPosition
}

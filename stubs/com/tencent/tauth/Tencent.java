package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK (not served): no QQ sign-in or share is possible here.
 */
public class Tencent {
    public static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}

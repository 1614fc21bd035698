package com.my.ldnpy.bl.bizinterface.model;

import java.util.ArrayList;

/** The reply of the user's music list (1019). */
public class UserMusicItems {
    public String status;
    public String descinfo;
    /**
     * Starts as an empty list, so it is non-null unless a reply overwrites it.
     */
    public ArrayList<BgMusicItem> items = new ArrayList<>();
}

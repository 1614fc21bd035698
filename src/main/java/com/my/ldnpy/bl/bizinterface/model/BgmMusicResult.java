package com.my.ldnpy.bl.bizinterface.model;

import java.util.ArrayList;

/** The reply of the online music list (1018). */
public class BgmMusicResult {
    public String status;
    public String descinfo;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<BgMusicItems> items = new ArrayList<>();
}

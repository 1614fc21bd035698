package com.my.ldnpy.bl.bizinterface.model;

import java.io.Serializable;
import java.util.ArrayList;

/** One category of online background music with its tracks. */
public class BgMusicItems implements Serializable {
    public String typeid;
    public String typename;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<BgMusicItem> item = new ArrayList<>();
}

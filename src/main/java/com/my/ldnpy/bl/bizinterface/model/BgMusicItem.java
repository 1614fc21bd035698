package com.my.ldnpy.bl.bizinterface.model;

import java.io.Serializable;

/**
 * One online background-music track as the music list (1018) gives it; score is its price and
 * size its size in MB.
 */
public class BgMusicItem implements Serializable {
    public String id;
    public String name;
    /**
     * score and size are text; parse them before doing any arithmetic.
     */
    public String score;
    public String size;
    public String url;
}

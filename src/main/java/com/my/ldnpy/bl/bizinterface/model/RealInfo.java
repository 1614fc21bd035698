package com.my.ldnpy.bl.bizinterface.model;

import java.io.Serializable;

/**
 * A human-voice (real anchor) order: what the needs form collects, its prices and status, and the
 * audio the anchor delivered.
 */
public class RealInfo implements Serializable {
    /**
     * Separate from ID below, which points at the local works record.
     */
    public String id;
    public String out_trade_no;
    public String originTradeNo;
    public String anchorid;
    public String anchorname;
    public String anchorprice;
    public String anchorPic;
    public String samplename;
    public String sampleurl;
    public String text;
    public String textlength;
    public String bgmurl;
    public String bgmname;
    public String videourl;
    public String isaudition;
    public String note;
    public String status;
    public String telephone;
    public String fee;
    public String paid;
    public String giftcard;
    public String auditionurl;
    public String resulturl;
    // the local record of the delivered work, filled from the works database
    public int ID;
    public String shareUrl;
    public String title;
    public String mp3worksName;
}

package com.my.ldnpy.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * A coupon (price off, valid from start_time to end_time in epoch seconds; endtime is the
 * server's last day as "yyyy-MM-dd HH:mm:ss"); the server's answer lists them under coupo.
 */
public class CouponInfos implements Serializable {
    public String price;
    public String desc;
    /**
     * start_time and end_time are epoch seconds as text; multiply by 1000 to get Java millisecond
     * times.
     */
    public String start_time;
    public String end_time;
    public String endtime;
    public List<CouponInfos> coupo;
}

package com.my.ldnpy.bl.bizinterface.model;

/**
 * The user's coins and VIP/SVIP state with the text limits that go with them (answer to 1042).
 */
public class ConsumeInfo {
    /**
     * Every value arrives as a string, counts and end times included; parse before comparing.
     */
    public String status;
    public String descinfo;
    public String coins;
    public String coinsupdateindex;
    public String vipendtime;
    public String vipStatus;
    public String svipendtime;
    public String isinsvip;
    public String upsvipmonths;
    public String vipDays;
    public String svipDays;
    public String viptextnum;
    public String freetextnum;
    public String viptextsize;
    public String freetextsize;
    public String isshowtext;
    public String viptextnumMonth;
    public String sviptextnumMonth;
}

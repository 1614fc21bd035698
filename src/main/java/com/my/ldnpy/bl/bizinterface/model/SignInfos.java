package com.my.ldnpy.bl.bizinterface.model;

/**
 * One day of the week's sign-in list: status "1" signed, "0" not signed, "2" today not yet
 * signed; coin is that day's reward.
 */
public class SignInfos {
    /**
     * Both fields are text, so compare against "1", "0" and "2" as strings, not numbers.
     */
    public String status;
    public String coin;
}

package com.my.ldnpy.bl.bizinterface.model;

import java.io.Serializable;

/**
 * One collected piece of personal information, with when it was collected.
 */
public class PersonalInfo implements Serializable {
    /**
     * time and timestamp both record when the item was collected.
     */
    public String time;
    public String content;
    public String timestamp;
}

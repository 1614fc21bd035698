package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * A server answer that carries a list.
 */
public class Data {
    /**
     * Any list the reply lacks stays null.
     */
    public List<RealInfo> order;
    public List<ChargeInfo> product;
}

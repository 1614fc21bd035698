package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * A coin spending kept locally until it can be sent; list holds the pending ones.
 */
public class ConsumeCoinInfo {
    public String consumecoins;
    public String consumetype;
    public String descinfo;
    /**
     * Nests the same type: the outer object holds the pending spendings in list.
     */
    public List<ConsumeCoinInfo> list;
}

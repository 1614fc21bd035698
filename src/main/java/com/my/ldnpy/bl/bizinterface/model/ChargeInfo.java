package com.my.ldnpy.bl.bizinterface.model;

import java.io.Serializable;

/**
 * One product on sale (VIP, SVIP, SVIP upgrade or character pack) as the server lists it.
 * productType: "2" VIP, "3" SVIP, "4" SVIP upgrade (price per month).
 */
public class ChargeInfo implements Serializable {
    public String productId;
    public String productType;
    public String title;
    public String quantity;
    public String price;
    public String promotionPrice;

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * Falls back to 0 on null or non-numeric text: "12" gives 12, "abc" gives 0.
     */
    public int getQuantityInt() {
        try {
            return Integer.parseInt(quantity);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getPrice() {
        return price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }
}

package com.my.ldnpy.bl.rxbus;

/**
 * An RxBus message; action names what happened.
 */
public class RxEvent {
    public String action;

    /**
     * The payload fields are optional. Which one a receiver reads depends on action; the rest stay
     * null or 0.
     */
    public RxEvent(String action) {
        this.action = action;
    }

    /** A picked local audio file ("update_audio"). */
    public com.my.ldnpy.bl.bizinterface.model.Mp3Info mp3Info;
    /** A picked work ("update_audio_work") or other payload. */
    public Object data;
    /** A tab index ("work_index"). */
    public int index;

    /**
     * The setters write the same public fields, so either way of filling them gives the same
     * event.
     */
    public void setMp3Info(com.my.ldnpy.bl.bizinterface.model.Mp3Info mp3Info) {
        this.mp3Info = mp3Info;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** A list position ("vip_index": the product picked in the coupon dialog; index is the tab). */
    public int position;
    /** A coupon ("coupon_get"). */
    public com.my.ldnpy.bl.bizinterface.model.CouponInfos coupon;
    /** A payment's order number ("pay_cash"). */
    public String orderNo;

    public void setCoupon(com.my.ldnpy.bl.bizinterface.model.CouponInfos coupon) {
        this.coupon = coupon;
    }

    public com.my.ldnpy.bl.bizinterface.model.CouponInfos getCoupon() {
        return coupon;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }
}

package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list.
 */
public enum SHARE_MEDIA {
    QQ("qq"), QZONE("qzone"), WEIXIN("wxsession"), WEIXIN_CIRCLE("wxtimeline");

    private final String name;

    SHARE_MEDIA(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

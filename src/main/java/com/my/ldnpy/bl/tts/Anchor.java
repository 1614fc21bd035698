package com.my.ldnpy.bl.tts;

import com.my.ldnpy.bl.bizinterface.model.AnchorDetail;

/**
 * A TTS anchor (voice) as the lists show it: its details from anchors.data and the placeholder
 * portrait AnchorManager gives it. Gender "1" is a man, "2" a child; a language without "zh"
 * (e.g. "en") is a foreign voice.
 */
public class Anchor {
    private AnchorDetail mDetail;
    private int mIcon;

    /**
     * The icon stays 0 until setIcon gives it one.
     */
    public Anchor(AnchorDetail detail) {
        mDetail = detail;
    }

    public Anchor(AnchorDetail detail, int icon) {
        mDetail = detail;
        mIcon = icon;
    }

    public AnchorDetail getDetail() {
        return mDetail;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public boolean isMan() {
        // Gender is compared as text; any value other than "1" or "2" is neither a man nor a
        // child.
        return "1".equals(mDetail.getAnchor().getGender());
    }

    public boolean isChild() {
        return "2".equals(mDetail.getAnchor().getGender());
    }

    public boolean isForeigner() {
        String lg = mDetail.getAnchor().getLg();
        // A null language is not foreign. Case is ignored, so "ZH_cn" is not foreign either.
        return lg != null && !lg.toLowerCase().contains("zh");
    }
}

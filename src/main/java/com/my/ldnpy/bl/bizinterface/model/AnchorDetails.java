package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * Anchors with their details and voice samples.
 */
public class AnchorDetails {
    /**
     * Each anchor has the same shape as an AnchorDetail line.
     */
    private List<AnchorsBean> anchors;

    public List<AnchorsBean> getAnchors() {
        return anchors;
    }

    public void setAnchors(List<AnchorsBean> anchors) {
        this.anchors = anchors;
    }

    /** One anchor with its samples, as a TTS anchor is held. */
    public static class AnchorsBean extends AnchorDetail {
    }
}

package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * One TTS anchor as a line of anchors.data holds it (and as AnchorDetails.AnchorsBean serializes):
 * the anchor and its samples; a sample with a style is an emotion of the anchor.
 */
public class AnchorDetail {
    private AnchorBean anchor;
    /**
     * A sample with a style is an emotion of the anchor; one without a style is a plain voice
     * sample.
     */
    private List<SampleBean> sample;

    public AnchorBean getAnchor() {
        return anchor;
    }

    public List<SampleBean> getSample() {
        return sample;
    }

    /**
     * Filled only by deserialization; type is the one field with a setter.
     */
    public static class AnchorBean {
        private String id;
        private String name;
        private String type;
        private String gender;
        private String lg;
        private String character;
        private String desc;
        /**
         * The price is kept as text; parse it before doing arithmetic.
         */
        private String price;
        private String url;
        private String icon;
        private String vaild;
        private String issvip;
        // the label shown on the anchor (e.g. "新"), may be empty
        private String tag;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        /**
         * type is the only anchor field that can change after parsing.
         */
        public void setType(String type) {
            this.type = type;
        }

        public String getGender() {
            return gender;
        }

        public String getLg() {
            return lg;
        }

        public String getCharacter() {
            return character;
        }

        public String getDesc() {
            return desc;
        }

        public String getPrice() {
            return price;
        }

        public String getUrl() {
            return url;
        }

        public String getIcon() {
            return icon;
        }

        public String getVaild() {
            return vaild;
        }

        public String getIssvip() {
            return issvip;
        }

        public String getTag() {
            return tag;
        }
    }

    public static class SampleBean {
        private String name;
        private String desc;
        private String url;
        /**
         * Pairs with degree: a style without a degree carries no strength to send.
         */
        private String style;
        // the strength of the emotion (style), sent with the synthesis as "degree"
        private String degree;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }

        public String getStyle() {
            return style;
        }

        public String getDegree() {
            return degree;
        }
    }
}

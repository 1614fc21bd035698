package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * Anchors with their details and voice samples.
 */
public class AnchorDetails {
    private List<AnchorsBean> anchors;

    public List<AnchorsBean> getAnchors() {
        return anchors;
    }

    public void setAnchors(List<AnchorsBean> anchors) {
        this.anchors = anchors;
    }

    public static class AnchorsBean {
        private AnchorBean anchor;
        private List<SampleBean> sample;

        public AnchorBean getAnchor() {
            return anchor;
        }

        public void setAnchor(AnchorBean anchor) {
            this.anchor = anchor;
        }

        public List<SampleBean> getSample() {
            return sample;
        }

        public void setSample(List<SampleBean> sample) {
            this.sample = sample;
        }

        public static class AnchorBean {
            private String id;
            private String name;
            private String type;
            private String icon;
            private String desc;
            // price table: "chars,price|chars,price|..."
            private String price;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getIcon() {
                return icon;
            }

            public String getDesc() {
                return desc;
            }

            public String getPrice() {
                return price;
            }
        }

        public static class SampleBean {
            private String name;
            private String desc;
            private String url;

            public String getName() {
                return name;
            }

            public String getDesc() {
                return desc;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}

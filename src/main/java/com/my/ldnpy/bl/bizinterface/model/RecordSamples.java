package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * Recorded samples (finished recordings) of one type.
 */
public class RecordSamples {
    private String type;
    private String name;
    private List<ItemsBean> items;

    public String getType() {
        return type;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * size is a byte count as text; parse it to a long, so "1048576" is 1 MB.
     */
    public static class ItemsBean {
        private String id;
        private String title;
        private String mp3url;
        // file size in bytes
        private String size;
        /**
         * fee is a coin amount as text; parse it before comparing it with 0.
         */
        private String fee;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getMp3url() {
            return mp3url;
        }

        public String getSize() {
            return size;
        }

        public String getFee() {
            return fee;
        }
    }
}

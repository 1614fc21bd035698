package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * Anchor categories, one tab each.
 */
public class AnchorTypes {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One category tab: an id, the name shown, a type, and an optional tag.
     */
    public static class ItemsBean {
        private String id;
        private String name;
        private String type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        // the tag shown on the type's label (e.g. "新"), may be empty
        private String tag;

        /**
         * tag has no setter, so only deserialization fills it.
         */
        public String getTag() {
            return tag;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}

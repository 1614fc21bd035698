package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * A user's bill history (request 1030); the invited-user list (1054) comes in the same form.
 */
public class Bills {
    private List<HistoryBean> history;

    public List<HistoryBean> getHistory() {
        return history;
    }

    /**
     * Both lists share this row type, so a row has only the fields its list sends.
     */
    public static class HistoryBean {
        private String type;
        private String fee;
        private String description;
        private String tradeno;
        private String time;
        private String lvl;
        private String name;
        private String userid;

        public String getType() {
            return type;
        }

        public String getFee() {
            return fee;
        }

        /**
         * fee and time are the only fields that can change after parsing.
         */
        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getDescription() {
            return description;
        }

        public String getTradeno() {
            return tradeno;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getLvl() {
            return lvl;
        }

        public String getName() {
            return name;
        }

        public String getUserid() {
            return userid;
        }
    }
}

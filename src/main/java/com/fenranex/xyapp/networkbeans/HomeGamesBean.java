/*
 * Gson fills these private fields by name from the response, so each field name must match its
 * JSON key exactly, snake_case included. Only getters are provided.
 */
package com.fenranex.xyapp.networkbeans;

import java.util.List;

/**
 * Gson bean of the home game lists: {data:[{id,name,icon,info_txt,one_des,benefit_txt,platform_name}]}.
 */
public class HomeGamesBean {
    /**
     * Stays null when the response has no data key, in which case getData returns null.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Every field, id included, is a String, and a key missing from an item leaves its field
         * null.
         */
        private String id;
        private String name;
        private String icon;
        private String info_txt;
        private String one_des;
        private String benefit_txt;
        private String platform_name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getInfo_txt() {
            return info_txt;
        }

        public String getOne_des() {
            return one_des;
        }

        public String getBenefit_txt() {
            return benefit_txt;
        }

        public String getPlatform_name() {
            return platform_name;
        }
    }
}

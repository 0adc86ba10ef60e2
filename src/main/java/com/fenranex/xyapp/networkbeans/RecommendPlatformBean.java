/*
 * Gson maps the response's data array onto DataBean objects by field name, so the fields must keep
 * the JSON key names. id is read as a String.
 */
package com.fenranex.xyapp.networkbeans;

import java.util.List;

/**
 * Gson bean of the recommended platforms: {data:[{id,name,icon}]}.
 */
public class RecommendPlatformBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String icon;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}

/*
 * Plain holder for a parsed 999999 reply, filled once per parse by
 * SocketDynamicSiteHelper.parseSiteInfo with the reply's error fields and its three arrays. A list
 * field stays null when its array was absent from the reply.
 */
package com.android.thinkive.framework.site;

import java.util.ArrayList;

/**
 * 功能码999999返回的站点数据类
 */

public class SocketSiteBean {

    private ArrayList<DataClass> data;
    private ArrayList<String> dsNames;
    private String errorInfo;
    private String errorNo;
    private ArrayList<VersionClass> versions;

    public ArrayList<DataClass> getData() {
        return data;
    }

    public void setData(ArrayList<DataClass> data) {
        this.data = data;
    }

    public ArrayList<String> getDsName() {
        return dsNames;
    }

    public void setDsName(ArrayList<String> dsNames) {
        this.dsNames = dsNames;
    }

    public ArrayList<VersionClass> getVersion() {
        return versions;
    }

    public void setVersion(ArrayList<VersionClass> versions) {
        this.versions = versions;
    }

    public String getError_info() {
        return errorInfo;
    }

    public void setError_info(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getError_no() {
        return errorNo;
    }

    public void setError_no(String errorNo) {
        this.errorNo = errorNo;
    }

    /**
     * One station from the "data" array: stationType "0" marks a quotation address and "1" a push
     * address. applyStations chooses among stations without reading priority.
     */
    public static class DataClass {
        private String priority;
        private String stationType;
        private String hqstation;

        public String getPriority() {
            return priority;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }

        public String getStationType() {
            return stationType;
        }

        public void setStationType(String stationType) {
            this.stationType = stationType;
        }

        public String getHqstation() {
            return hqstation;
        }

        public void setHqstation(String hqstation) {
            this.hqstation = hqstation;
        }

    }

    /**
     * Wraps one string from the "version" array; the first of these becomes the version sent in
     * the next request.
     */
    public static class VersionClass {
        private String version;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

}

package com.jalvirex.framework.support.upgrade;

import java.util.ArrayList;

/**
 * The server's version reply: the new version as "results"[0], or as "data" in the
 * code/msg/data form. Parsed by field name.
 */
public class UpgradeInfoBean {

    private ArrayList<VersionInfoBean> results;
    private VersionInfoBean data;

    public ArrayList<VersionInfoBean> getResults() {
        return results;
    }

    public VersionInfoBean getData() {
        return data;
    }

    public static class VersionInfoBean {
        private String description;
        private String soft_name;
        private String soft_no;
        private int version_code;
        private String version_name;
        private String download_url;
        private String download_size;
        /** 0 native APK, 1 H5 package. */
        private int isH5;
        /** 0 offered, 1 forced, 2 silent. */
        private int update_flag;
        private String md_update_num;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getSoft_name() {
            return soft_name;
        }

        public String getSoft_no() {
            return soft_no;
        }

        public int getVersion_code() {
            return version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public String getDownload_size() {
            return download_size;
        }

        public void setDownload_size(String download_size) {
            this.download_size = download_size;
        }

        public int getIsH5() {
            return isH5;
        }

        public void setIsH5(int isH5) {
            this.isH5 = isH5;
        }

        public int getUpdate_flag() {
            return update_flag;
        }

        public void setUpdate_flag(int update_flag) {
            this.update_flag = update_flag;
        }

        public String getMd_update_num() {
            return md_update_num;
        }

        public void setmd_update_num(String md_update_num) {
            this.md_update_num = md_update_num;
        }
    }
}

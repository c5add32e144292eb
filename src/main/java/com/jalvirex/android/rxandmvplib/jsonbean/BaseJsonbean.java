package com.jalvirex.android.rxandmvplib.jsonbean;

/**
 * The common head of a server reply (error_no, error_info, dsName), parsed from its JSON by
 * field name, plus the reply's text.
 */
public class BaseJsonbean {

    private int error_no;
    private String error_info;
    private String dsName;
    private transient String resultStr;

    public int getError_no() {
        return error_no;
    }

    public String getError_info() {
        return error_info;
    }

    public String getDsName() {
        return dsName;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}

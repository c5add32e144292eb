package com.jalvirex.android.rxandmvplib.jsonbean;

import java.util.List;

/**
 * A server reply's head with its "results" rows parsed to T.
 */
public class BaseResultBean<T> {

    private int error_no;
    private String error_info;
    private String dsName;
    private List<T> results;

    public int getError_no() {
        return error_no;
    }

    public void setError_no(int error_no) {
        this.error_no = error_no;
    }

    public String getError_info() {
        return error_info;
    }

    public void setError_info(String error_info) {
        this.error_info = error_info;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }
}

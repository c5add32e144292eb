package com.android.thinkive.framework.network.http;

import com.android.thinkive.framework.network.RequestBean;

/**
 * A request sent over HTTP to a given address (else to the address its url name is configured to).
 */
public class HttpRequestBean extends RequestBean {

    private RequestMethod requestMethod = RequestMethod.POST;
    private String urlAddress;
    private int reTryCount = 1;
    private int timeOut;

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getUrlAddress() {
        return urlAddress;
    }

    public void setUrlAddress(String urlAddress) {
        this.urlAddress = urlAddress;
    }

    public int getReTryCount() {
        return reTryCount;
    }

    public void setReTryCount(int reTryCount) {
        this.reTryCount = reTryCount;
    }

    /**
     * @return milliseconds; 0 means the default
     */
    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}

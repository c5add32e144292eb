package com.android.thinkive.framework.network.socket;

import com.android.thinkive.framework.network.RequestBean;

/**
 * A request sent over a socket, to a given "host:port" address or the one its url name is
 * configured to.
 */
public class SocketRequestBean extends RequestBean {

    private SocketType socketType = SocketType.TK_SOCKET;
    private String urlAddress;
    private int timeOut;
    private QuotationPacketType quotationPacketType;

    public SocketType getSocketType() {
        return socketType;
    }

    public void setSocketType(SocketType socketType) {
        this.socketType = socketType;
    }

    public String getUrlAddress() {
        return urlAddress;
    }

    public void setUrlAddress(String urlAddress) {
        this.urlAddress = urlAddress;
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

    public QuotationPacketType getQuotationPacketType() {
        return quotationPacketType;
    }

    public void setQuotationPacketType(QuotationPacketType quotationPacketType) {
        this.quotationPacketType = quotationPacketType;
    }
}

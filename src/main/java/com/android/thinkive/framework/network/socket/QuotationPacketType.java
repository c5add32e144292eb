package com.android.thinkive.framework.network.socket;

/**
 * The packet format of a quotation socket request.
 */
public enum QuotationPacketType {
    A_Quotation
}

package com.android.thinkive.framework.network.socket;

/**
 * The packet form of a quotation socket request.
 */
public enum QuotationPacketType {
    A_Quotation
}

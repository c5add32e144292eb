package com.jalvirex.account.v4.mobile.account.data;

import java.util.List;

/**
 * The server's ID-card reading (Gson bean): the answer's error_no/error_info and results, each one card side.
 */
public class IdentityCard {

    private List<IdentityCard> results;
    private String error_no;
    private String error_info;
    private String idno;
    private String custname;
    private String nativeAdress;
    private String birthday;
    private String ethnicname;
    private String filepath;
    private String secret;
    private String sex;
    private String policeorg;
    private String idbegindate;
    private String idenddate;

    public List<IdentityCard> getResults() {
        return results;
    }

    public String getError_no() {
        return error_no;
    }

    public String getError_info() {
        return error_info;
    }

    public String getIdno() {
        return idno;
    }

    public String getCustname() {
        return custname;
    }

    public String getNativeAdress() {
        return nativeAdress;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEthnicname() {
        return ethnicname;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getSecret() {
        return secret;
    }

    public String getSex() {
        return sex;
    }

    public String getPoliceorg() {
        return policeorg;
    }

    public String getIdbegindate() {
        return idbegindate;
    }

    public String getIdenddate() {
        return idenddate;
    }
}

/*
 * Builds the extend_params section of a parameter string, tagged with a Bound_ID made of ten
 * random characters and a stored digest. updateSign hashes a string with the named MessageDigest
 * algorithm and keeps the lowercase hex result in shared static state that buildExtendParams
 * reads, so it has to run first or the initial value is used. When extend_params is already
 * present, its params pairs are carried into the new section, minus any old Bound_ID.
 */
package com.iflytek.sdk.core;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamSigner {
    public static String sign = "";
    public static String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static void updateSign(Context context, String param, String encryptType) {
        sign = hash(param, encryptType);
    }

    /**
     * Returns an empty string when the algorithm name is unknown or UTF-8 encoding fails.
     */
    public static String hash(String strContent, String encryptType) {
        MessageDigest hadhEntity;
        try {
            hadhEntity = MessageDigest.getInstance(encryptType);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        try {
            byte[] byteArray = strContent.getBytes("UTF-8");
            byte[] md5Bytes = hadhEntity.digest(byteArray);
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < md5Bytes.length; i++) {
                int val = ((int) md5Bytes[i]) & 0xff;
                // Each byte becomes exactly two hex characters: masking gives 0 to 255, and values
                // below 16 get a leading zero, so 10 becomes 0a rather than a.
                if (val < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(val));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static String randomString(int length) {
        SecureRandom sr = new SecureRandom();
        StringBuffer sResult = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // The alphabet holds 62 characters, so every drawn index is valid.
            sResult.append(alphabet.charAt(sr.nextInt(62)));
        }
        return sResult.toString();
    }

    public static String buildExtendParams(String originParams) {
        JSONObject outputJson = new JSONObject();
        String str = "Bound_ID=" + randomString(10) + "_" + sign;
        if (originParams.contains("extend_params")) {
        	// The JSON is taken from the first opening brace to the first closing brace, and a
        	// brace at position zero is not accepted.
        	int start = originParams.indexOf("{");
            int end = originParams.indexOf("}");
            if (start > 0 && end > 0) {
                String extendParams = originParams.substring(start, end + 1);//获取params原始内容
                int extendIndex = originParams.indexOf("extend_params");//找到字符串中"extend_params"的位置
                // The text from extend_params through the closing brace is cut out, so
                // a=1,extend_params={...} leaves a=1, before the new section is appended.
                originParams = originParams.substring(0, extendIndex) + originParams.substring(end + 1, originParams.length());
                JSONObject extendParamsJo;
                try {
                    extendParamsJo = new JSONObject(extendParams);
                    // A missing params key yields an empty string here, so no old pairs are kept.
                    String paramsStr = extendParamsJo.optString("params", "");
                    StringBuilder newParams = new StringBuilder();
                    String[] extendDatas = paramsStr.split(",");
                    for (String extendData : extendDatas) {
                        String[] datas = extendData.split("=");

                        // Only pairs with exactly one equals sign survive and old Bound_ID entries
                        // are dropped, so x=2,Bound_ID=old becomes x=2, followed by the new
                        // Bound_ID.
                        if (!datas[0].equals("Bound_ID") && datas.length == 2) {
                            newParams.append(datas[0] + "=" + datas[1] + ",");
                        }
                    }
                    newParams.append(str);
                    str = newParams.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String output = "";
        try {
            outputJson.put("params", str);
            // The result is the remaining parameters, a comma, then
            // extend_params={"params":"..."}; it stays empty only if the put fails.
            output = originParams + "," + "extend_params=" + outputJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return output;
    }
}

package com.android.thinkive.framework.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Text forms of sizes, shares, addresses.
 */
public class FormatUtil {

    /**
     * A byte count as "512B", "1.50KB", "2.00MB" or "1.00GB".
     */
    public static String getAppSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    /**
     * The share done of total as "25%" (whole percent, "0%" when total is 0).
     */
    public static String getPercent(long done, long total) {
        return (total <= 0 ? 0 : done * 100 / total) + "%";
    }

    /**
     * The addresses of a "|"-separated list, blanks left out.
     */
    public static ArrayList<String> getAddressList(String addresses) {
        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(addresses)) {
            for (String address : addresses.split("\\|")) {
                if (!TextUtils.isEmpty(address.trim())) {
                    list.add(address.trim());
                }
            }
        }
        return list;
    }

    /**
     * The host of an address given as a URL ("https://a.b:8080/x" gives "a.b") or as host[:port].
     */
    public static String formatUrlToHost(String address) {
        String host = Uri.parse(address.contains("://") ? address : "tcp://" + address).getHost();
        return host == null ? address : host;
    }
}

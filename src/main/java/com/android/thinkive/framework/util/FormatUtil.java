package com.android.thinkive.framework.util;

import android.net.Uri;
import android.text.TextUtils;

import com.android.thinkive.framework.speed.SocketSpeedThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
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

    /**
     * The port of an address given as a URL or as host:port, -1 when it names none.
     */
    public static int formatUrlToPort(String address) {
        return Uri.parse(address.contains("://") ? address : "tcp://" + address).getPort();
    }

    /**
     * The station-selection flag that may follow an address after "/" ("10.0.0.1:9101/0": "0",
     * the gateway is left out of the selection), "" for none.
     */
    public static String formatUrlToNoStationSelectFlag(String address) {
        String path = Uri.parse(address.contains("://") ? address : "tcp://" + address).getPath();
        return TextUtils.isEmpty(path) ? "" : path.substring(1);
    }

    /**
     * Removes the addresses that failed the speed test from the list and gives the others,
     * "|"-separated.
     */
    public static String getSpeedValidAddressAndRemoveInvalid(List<SocketSpeedThread.SocketSpeedResponse> responses) {
        StringBuilder valid = new StringBuilder();
        for (Iterator<SocketSpeedThread.SocketSpeedResponse> it = responses.iterator(); it.hasNext(); ) {
            SocketSpeedThread.SocketSpeedResponse response = it.next();
            if (response.spentMillis >= SocketSpeedThread.NETWORK_EXCEPTION_URL_SPEED_MILLIS) {
                it.remove();
            } else {
                valid.append(valid.length() == 0 ? "" : "|").append(response.urlAddress);
            }
        }
        return valid.toString();
    }
}

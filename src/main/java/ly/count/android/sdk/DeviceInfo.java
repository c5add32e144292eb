package ly.count.android.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides information about the device where current app is running.
 * Various contextual data required to report with each countly request will be aquired here.
 * @hide
 */
class DeviceInfo {
    /**
     * Set from outside this class and only reported by getMetrics; while null or empty the
     * "_deep_link" key is left out.
     */
    static String deepLink = null;

    /**
     * Get the OS version for a current device
     * @return OS version for this device
     */
    static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Get the name of the device
     * @return device name
     */
    static String getDevice() {
        return android.os.Build.MODEL;
    }

    /**
     * Get screen resolution in format WIDTHxHEIGHT
     * @param context Context to be used to get the information
     * @return screen resolution
     */
    static String getResolution(Context context) {
        // Stays empty when the window service is missing or any step throws, so callers never get
        // null.
        String resolution = "";
        try {
	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        if(wm == null)
				return "";
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        } catch(Throwable t){
			if(Countly.sharedInstance().isLoggingEnabled()){
				Log.i(Countly.TAG, "Device resolution cannot be determined");
			}
        }
        
        return resolution;
    }

    /**
     * Get density information for current screen
     * @param context Context to be used to get the information
     * @return LDPI / MDPI / HDPI / XHDPI / XXHDPI / TVDPI / XXXHDPI / other
     */
    static String getDensity(Context context) {
        final int density = context.getResources().getDisplayMetrics().densityDpi;
        String densityStr = "";
        // Intermediate densities fall into the next named bucket: 280 gives XHDPI, 360/400/420
        // give XXHDPI and 560 gives XXXHDPI. Any value not listed, such as 440, gives "other".
        switch(density) {
            case DisplayMetrics.DENSITY_LOW: densityStr = "LDPI"; break;
            case DisplayMetrics.DENSITY_MEDIUM: densityStr = "MDPI"; break;
            case DisplayMetrics.DENSITY_TV: densityStr = "TVDPI"; break;
            case DisplayMetrics.DENSITY_HIGH: densityStr = "HDPI"; break;
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_XHIGH: densityStr = "XHDPI"; break;
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_XXHIGH: densityStr = "XXHDPI"; break;
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH: densityStr = "XXXHDPI"; break;

            default: densityStr = "other";
        }
        return densityStr;
    }

    /**
     * Returns carrier name for this device.
     * @param context Context used to get the information from
     * @return carrier name for this device
     */
    static String getCarrier(Context context){
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = "";
        if (manager != null) {
            carrier = manager.getNetworkOperatorName();
        }
        
        // A null operator name is turned into "", so the result is never null and getMetrics drops
        // the key.
        if(carrier == null || carrier.length() == 0) {
            if (Countly.sharedInstance().isLoggingEnabled()) {
                Log.i(Countly.TAG, "No carrier found");
            }
            carrier = "";
        }
        
        return carrier;
    }

    /**
     * Timezone offset from GMT time.
     * @return time offset in minutes
     */
    static int getTimezoneOffset(){
        TimeZone tz = TimeZone.getDefault();
        // Uses the offset at this moment, so daylight saving is included. For example, UTC+5:30
        // gives 19,800,000 ms / 60000 = 330.
        return tz.getOffset(new Date().getTime()) / 60000;
    }
    
    /**
     * Gets locale string, basically a 2 letter language code and 2 letter country code concatenated by underscore: "en_US"
     * @return locale for the device
     */
    static String getLocale(){
        Locale locale = Locale.getDefault();
        // Either part may be empty, giving values like "en_" for a language-only locale.
        return locale.getLanguage() + "_" + locale.getCountry();
    }
    
    /**
     * Returns the app version name
     * @param context Context to be used to get the information from
     * @return application version name
     */
    static String getAppVersion(Context context) {
        String result = "";
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (Countly.sharedInstance().isLoggingEnabled()) {
                Log.i(Countly.TAG, "No app version found");
            }
            // Falls back to "1.0" only when the package lookup fails; a null versionName is passed
            // through unchanged.
            result = "1.0";
        }
        return result;
    }

    /**
     * Gets app store identifier which initiated app download.
     * @param context Context used to get the information from
     * @return application store identifier
     */
    @TargetApi(5)
    static String getStore(Context context){
        String result = "";
        // Below that level, or on any failure or null installer, the result is "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            try {
                result = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            } catch (Exception e) {
                if (Countly.sharedInstance().isLoggingEnabled()) {
                    Log.i(Countly.TAG, "Can't get Installer package");
                }
                result = "";
            }

            if(result == null || result.length() == 0) {
                if (Countly.sharedInstance().isLoggingEnabled()) {
                    Log.i(Countly.TAG, "No store found");
                }
                result = "";
            }
        }
        return result;
    }
    
    /**
     * Returns property-list for Countly request consisting of the following values:
     * deviceType, carrier, resolution, platform, network, platformVersion, containerVersion
     * @return data for request in following format:
     * "deviceType":"...","carrier":"...","resolution":"800x480","platform":"Android","network":"WIFI",
     * "platformVersion":"2.3.4","containerVersion":"1.2",
     */
    static String getDeviceCommInfo(Context context) {
        // The result has no braces and ends with a comma, so it is a fragment to place inside an
        // object, not standalone JSON. Values are inserted as they are, with no escaping.
        StringBuilder builder = new StringBuilder();
        builder.append("\"deviceType\":\"" + getDevice() + "\",");
        builder.append("\"carrier\":\"" + getCarrier(context) + "\",");
        builder.append("\"resolution\":\"" + getResolution(context) + "\",");
        builder.append("\"platform\":\"" + getOS() + "\",");
        builder.append("\"network\":\"" + GetNetworkType(context) + "\",");
        builder.append("\"platformVersion\":\"" + getOSVersion() + "\",");
        builder.append("\"containerVersion\":\"" + getAppVersion(context) + "\",");
        return builder.toString();
    }
    
    /**
     * @param context 	Context to be used to get the information
     * @return network type: WIFI, 2G, 3G, 4G or an empty string
     */
    @TargetApi(3)
    public static String GetNetworkType(Context context) {
        String result = "";
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Empty unless connected. Connected types other than Wi-Fi and mobile also give "".
        if (null != networkInfo && networkInfo.isConnected())
        {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String _strSubTypeName = networkInfo.getSubtypeName();
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    default:
                        // Subtypes not listed above are classified by their subtype name. Unknown
                        // names give "".
                        if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                || _strSubTypeName.equalsIgnoreCase("WCDMA")
                                || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            return "3G";
                        } else {
                            return result;
                        }
                }
            }
        }
        return result;
    }
    
    /**
     * Get network Province and city, Based on the public network IP
     * @return Province,city,IP
     */
	static String[] getNetWorkIpAddress() {
        // Always three entries: province, city, IP. Each stays "" when the request, the response
        // code or the parsing fails.
        String result[] = {"", "", ""};

        try {
            // Blocking network call with 6 s connect and 6 s read timeouts. Any exception,
            // including one from running on the main thread, is caught below and yields the empty
            // result.
            URL ipAPI = new URL("https://pv.sohu.com/cityjson?ie=utf-8");
			HttpURLConnection httpUrl = (HttpURLConnection) ipAPI.openConnection();
			httpUrl.setReadTimeout(6000);
			httpUrl.setConnectTimeout(6000);
			if (httpUrl.getResponseCode() == 200) {

				InputStream is = httpUrl.getInputStream();
				BufferedReader bre = new BufferedReader(new InputStreamReader(is, "utf-8"));
				StringBuilder strb = new StringBuilder();
				String tempStr;
				while ((tempStr = bre.readLine()) != null) {
					strb.append(tempStr + "\n");
				}
				is.close();
				// Only the text from the first "{" to the first "}" is parsed, so the body is
				// expected to hold one flat object.
				if (strb.indexOf("{") != -1
						&& strb.indexOf("}") != -1
						&& strb.indexOf("{") <= strb.indexOf("}")
						&& strb.indexOf("}") <= strb.length()) { 

					JSONObject json = new JSONObject(
							strb.substring(strb.indexOf("{"), strb.indexOf("}") + 1).toString());
					String citycname = json.optString("cname");
					if (citycname != null) {
						// "XX省YY市" splits after the first 省 into "XX省" and "YY市". Without 省, the
						// string is split after 市 only if 市 is not the last character. Otherwise
						// both entries get the whole name.
						if (citycname.indexOf("省") != -1) {

							result[0] = citycname.substring(0, citycname.indexOf("省") + 1)
									.toString(); 
							result[1] = citycname.substring(
									citycname.indexOf("省") + 1, citycname.length()).toString();
						} else if (citycname.indexOf("市") != -1
								&& citycname.indexOf("市") < citycname.length() - 1) {

							result[0] = citycname.substring(0, citycname.indexOf("市") + 1)
									.toString(); 
							result[1] = citycname.substring(
									citycname.indexOf("市") + 1, citycname.length()).toString();
						} else {

							result[0] = citycname; 
							result[1] = citycname;
						}
					}
					json = new JSONObject(
							strb.substring(strb.indexOf("{"), strb.indexOf("}") + 1).toString());
					result[2] = json.optString("cip");
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }
    
    /**
     * Get metrics data in JSON format
     * @param context Context to be used to get metrics
     * @return JSON string containing metrics data
     */
    static String getMetrics(final Context context){
        JSONObject json = new JSONObject();

        // Pairs with a null or empty value are skipped, so the server only receives metrics that
        // could be read.
        fillJSONIfValuesNotEmpty(json,
                                 "_device", getDevice(),
                                 "_os", getOS(),
                                 "_os_version", getOSVersion(),
                                 "_carrier", getCarrier(context),
                                 "_resolution", getResolution(context),
                                 "_density", getDensity(context),
                                 "_locale", getLocale(),
                                 "_app_version", getAppVersion(context),
                                 "_store", getStore(context),
                                 "_deep_link", deepLink
                                 );
        
        return json.toString();
     }
    
    /**
     * Fill a json container with keys/values
     * @param json object to be filled with provided key values
     * @param vals String of key/value pairs that will be added to the json. Goes as follows: "key1", "value1", "key2", "value2", ...
     */
    static void fillJSONIfValuesNotEmpty(JSONObject json, String... vals){
        // An empty or odd-length list is ignored as a whole and nothing is added.
        if(vals.length > 0){//as we take two params at a time we have to check if they are both of proper value
            if(vals.length % 2 == 0) {
                try {
                    for(int a = 0; a < vals.length; a+=2){
                        String key = vals[a];
                        String value = vals[a+1];
                        if(value != null && value.length() > 0) {
                            json.put(key, vals[a+1]);
                        }
                    }
                } catch (JSONException e) {//we should never be here
                }
            }
        }
    }

    /**
     * Returns platform name. Basically a "Android" in this case
     * @return platform name
     */
    static String getOS() {
        return "Android";
    }
}

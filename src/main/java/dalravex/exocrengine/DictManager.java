package dalravex.exocrengine;

import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * Loads the engine's dictionary once per process and keeps its state: whether it is loaded, the
 * last error, and the validity date its kernel version carries.
 */
public class DictManager {
    private static boolean hasInit = false;
    private static String errorMessage = "";

    public static boolean hasInit() {
        return hasInit;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    public static boolean initDict(Context context) {
        int ret = DALRAVEXEngine.nativeInit(context.getFilesDir().getAbsolutePath());
        if (ret < 0) {
            errorMessage = "识别核心初始化失败，错误码：" + ret;
            hasInit = false;
            return false;
        }
        errorMessage = "";
        hasInit = true;
        return true;
    }

    public static void finishDict() {
        if (hasInit) {
            DALRAVEXEngine.nativeDone();
            hasInit = false;
        }
    }

    /** The kernel version, "version;xxxxxyyyy-MM-dd;...", or "" when the engine gives none. */
    public static String getKernelVersion() {
        byte[] out = new byte[128];
        int len = DALRAVEXEngine.nativeGetKernelVersion(out);
        try {
            return len > 0 ? new String(out, 0, len, "GBK") : "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** yyyy-MM-dd, or "" when the version carries no date. */
    public static String getValidDate() {
        String[] f = getKernelVersion().split(";");
        return f.length > 1 && f[1].length() >= 15 ? f[1].substring(5, 15) : "";
    }
}

/*
 * Authorizes, prepares and releases a native card-recognition engine. InitModel checks the license
 * through DeepEngineNative.auth unless EngineManager already reports authorization, and refuses
 * rooted devices. It then copies the bundled "data" asset tree to the app's external files
 * directory when that directory is missing or its MD5 file differs from the bundled one, fills the
 * threshold map and calls native init to get a pointer. Its final gate reads versionType and
 * kernelInfo, which only readLicense sets, so readLicense must run first on the same instance.
 * errorMessage and hasInit are static, so all instances share them. FinishModel releases the
 * pointer on a background thread that waits on the IsRecognize callback.
 */
package dalravex.dom;

import android.app.Activity;
import android.content.Context;

import dalravex.domEngine.EngineManager;
import dalravex.domUtils.CheckRoot;
import dalravex.domUtils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelManager {
    /**
     * Set only by readLicense from "license_type". InitModel succeeds when it is "release", or,
     * for any other value, when kernelInfo parses to a date that has not passed yet. Left as "",
     * InitModel fails with the expiry message.
     */
    private String versionType = "";
    /**
     * For a "test" license this is the time_limit string, parsed by hasExpired as yyyy-MM-dd. For
     * a "release" license it is the signed package name joined directly to the signed features,
     * and it is never parsed.
     */
    private String kernelInfo = "";
    private String kernelVersion = "";

    /**
     * Named threshold arrays handed to native init. InitModel only puts into it and never clears
     * it, so keys from setMap or from earlier calls stay in place.
     */
    private Map<String, float[]> map = new HashMap<>();
    /**
     * Static, so one message is shared by every instance. An empty string means no error is
     * recorded.
     */
    private static String errorMessage = "";
    // 用来释放用的(释放不是得等native那边没人调这个指针时,是异步释放...)
    private Long nativePointer = 0L;

    // 是否使用双重校验
    private boolean isUseDoubleCheck = false;
    /**
     * Static and shared. It becomes true only at the end of a successful InitModel, and
     * FinishModel clears it before starting the release.
     */
    private static boolean hasInit;
    private DeepEngineNative deepEngineNative = null;

    public Map<String, float[]> getMap() {
        return map;
    }

    public void setMap(Map<String, float[]> map) {
        this.map = map;
    }

    public Long getNativePointer() {
        return nativePointer;
    }

    public void setNativePointer(Long nativePointer) {
        this.nativePointer = nativePointer;
    }

    public String getKernelInfo() {
        return kernelInfo;
    }

    public String getVersionType() {
        return versionType;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public static boolean hasInit() {
        return hasInit;
    }

    public DeepEngineNative getDeepEngineNative() {
        return deepEngineNative;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    static void setErrorMessage(String errorMessage) {
        ModelManager.errorMessage = errorMessage;
    }

    public boolean isIsUseDoubleCheck() {
        return isUseDoubleCheck;
    }

    private void setIsUseDoubleCheck(boolean isUseDoubleCheck) {
        this.isUseDoubleCheck = isUseDoubleCheck;
    }

    /**
     * The field initializer has already set deepEngineNative to null before this body runs, so
     * each new instance gets its own DeepEngineNative.
     */
    public ModelManager() {
        if (deepEngineNative == null) {
            deepEngineNative = new DeepEngineNative();
        }
    }

    /**
     * @param activity : Activity
     * @param cardType : 证件类型
     * @return boolean
     */
    public boolean InitModel(Activity activity, int cardType) {
        // Cleared first so a failure exit that sets no message does not leave a stale one from an
        // earlier call.
        errorMessage = "";
        if (!EngineManager.isAuth()) {//判断是否已经授权
            // An empty license path means no license is configured, so auth is not attempted at
            // all.
            if ("".equals(EngineManager.getInstance().getLicensePath())) {
                errorMessage = "请确认是否授权！";
                return false;
            }

            // auth answers with a JSON string. A negative "status" is a failure that
            // getErrorMessage(long) maps to text, and a reply that is not valid JSON is reported
            // as a bad license file.
            String readResultCode = DeepEngineNative.auth(EngineManager.getInstance().getLicensePath(),
                    activity);
            try {
                JSONObject readObject = new JSONObject(readResultCode);
                long errorCode = readObject.getLong("status");//error_code
                if (errorCode < 0) {//当返回码小于0时，获取失败
                    // For example, status -80025 gives the package-name message, while a code that
                    // is not listed leaves errorMessage empty.
                    errorMessage = getErrorMessage(readObject.getLong("status"));
                    return false;
                }

            } catch (JSONException e) {
                errorMessage = "请检查授权文件是否正确！";
                return false;
            }
        }

        // The root check runs only after authorization, so a rooted device still goes through auth
        // before it is rejected.
        boolean isRoot = CheckRoot.isRoot();

        if (isRoot) {
            errorMessage = "您的设备已root,使用会有风险,请退出SDK！";
            return false;
        }


        Context applicationContext = activity.getApplicationContext();
        String dataPath = applicationContext.getExternalFilesDir("data").getAbsolutePath();
        LogUtils.i("dataPath" + dataPath);

        // On first run the directory is missing, so the whole "data" asset tree is copied.
        // Otherwise the MD5 files are compared and the tree is recopied on any difference. Copying
        // overwrites files but deletes none, so files that exist only on disk remain.
        if (!CheckExist(dataPath)) {
            File dataPath_dir = new File(dataPath);
            if (!dataPath_dir.exists()) {
                boolean mkdir = dataPath_dir.mkdirs();
                if (!mkdir) {
                    LogUtils.e(
                            "mkdir failed");
                }
            }

            if (!copyAssetsFiles(applicationContext, "data", dataPath)) {

                errorMessage = "请检查模型文件是否存在";
                return false;
            }
        } else {
            //检查MD5
            final String dataMD5 = dataPath + "/MD5";
            // Both readers return "" on any failure. If neither MD5 file can be read, the two
            // empty strings are equal and no copy takes place.
            String assetsMD5 = getFromAssets(applicationContext);
            String fileMD5 = getFile(dataMD5);

            if (!assetsMD5.equals(fileMD5)) {
                // 版本不一致
                if (!copyAssetsFiles(applicationContext, "data", dataPath)) {
                    errorMessage = "请检查识模型文件是否存在";
                    return false;
                }
            }
        }

        // All eleven cases set the same values and turn double check off. Any other cardType
        // leaves the map as it was (empty on a first call) and still passes that cardType to
        // native init.
        switch (cardType) {
            case 1://银行卡识别
                setIsUseDoubleCheck(false);

                // blur_score_ths holds two values, and every other key holds one.
                map.put("blur_score_ths", new float[]{0.35F, 0.36F});
                map.put("corner_outside_ratio", new float[]{20.0F});
                map.put("reflective_light_th", new float[]{0.0F});
                map.put("dist_far_scale", new float[]{6.0F});
                map.put("angle_error_th", new float[]{12.0F});
                map.put("blank_border_size", new float[]{0.0F});
                map.put("occlusion_th", new float[]{0.0F});
                LogUtils.i("银行卡识别");

                break;
            case 2://身份证识别
                setIsUseDoubleCheck(false);

                map.put("blur_score_ths", new float[]{0.35F, 0.36F});
                map.put("corner_outside_ratio", new float[]{20.0F});
                map.put("reflective_light_th", new float[]{0.0F});
                map.put("dist_far_scale", new float[]{6.0F});
                map.put("angle_error_th", new float[]{12.0F});
                map.put("blank_border_size", new float[]{0.0F});
                map.put("occlusion_th", new float[]{0.0F});
                LogUtils.i("身份证识别");

                break;
            case 3://港澳台居住证识别
                setIsUseDoubleCheck(false);

                map.put("blur_score_ths", new float[]{0.35F, 0.36F});
                map.put("corner_outside_ratio", new float[]{20.0F});
                map.put("reflective_light_th", new float[]{0.0F});
                map.put("dist_far_scale", new float[]{6.0F});
                map.put("angle_error_th", new float[]{12.0F});
                map.put("blank_border_size", new float[]{0.0F});
                map.put("occlusion_th", new float[]{0.0F});
                LogUtils.i("港澳台居住证识别");

                break;
            case 4://营业执照识别
                setIsUseDoubleCheck(false);
                map.put("blur_score_ths", new float[]{0.35F, 0.36F});
                map.put("corner_outside_ratio", new float[]{20.0F});
                map.put("reflective_light_th", new float[]{0.0F});
                map.put("dist_far_scale", new float[]{6.0F});
                map.put("angle_error_th", new float[]{12.0F});
                map.put("blank_border_size", new float[]{0.0F});
                map.put("occlusion_th", new float[]{0.0F});
                LogUtils.i("营业执照识别");

                break;
            case 5://香港身份证识别
                setIsUseDoubleCheck(false);

                map.put("blur_score_ths", new float[]{0.35F, 0.36F});
                map.put("corner_outside_ratio", new float[]{20.0F});
                map.put("reflective_light_th", new float[]{0.0F});
                map.put("dist_far_scale", new float[]{6.0F});
                map.put("angle_error_th", new float[]{12.0F});
                map.put("blank_border_size", new float[]{0.0F});
                map.put("occlusion_th", new float[]{0.0F});
                LogUtils.i("香港身份证识别");

                break;
            case 6://澳门身份证识别
                setIsUseDoubleCheck(false);

                map.put("blur_score_ths", new float[]{0.35F, 0.36F});
                map.put("corner_outside_ratio", new float[]{20.0F});
                map.put("reflective_light_th", new float[]{0.0F});
                map.put("dist_far_scale", new float[]{6.0F});
                map.put("angle_error_th", new float[]{12.0F});
                map.put("blank_border_size", new float[]{0.0F});
                map.put("occlusion_th", new float[]{0.0F});
                LogUtils.i("澳门身份证识别");

                break;
            case 7://港澳台居民来往内地通行证识别
                setIsUseDoubleCheck(false);

                map.put("blur_score_ths", new float[]{0.35F, 0.36F});
                map.put("corner_outside_ratio", new float[]{20.0F});
                map.put("reflective_light_th", new float[]{0.0F});
                map.put("dist_far_scale", new float[]{6.0F});
                map.put("angle_error_th", new float[]{12.0F});
                map.put("blank_border_size", new float[]{0.0F});
                map.put("occlusion_th", new float[]{0.0F});
                LogUtils.i("港澳台居民来往内地通行证识别");

                break;
            case 8://外国人身份证识别
                setIsUseDoubleCheck(false);
                map.put("blur_score_ths", new float[]{0.35F, 0.36F});
                map.put("corner_outside_ratio", new float[]{20.0F});
                map.put("reflective_light_th", new float[]{0.0F});
                map.put("dist_far_scale", new float[]{6.0F});
                map.put("angle_error_th", new float[]{12.0F});
                map.put("blank_border_size", new float[]{0.0F});
                map.put("occlusion_th", new float[]{0.0F});
                LogUtils.i("外国人身份证识别");

                break;
            case 9://临时身份证识别
                setIsUseDoubleCheck(false);

                map.put("blur_score_ths", new float[]{0.35F, 0.36F});
                map.put("corner_outside_ratio", new float[]{20.0F});
                map.put("reflective_light_th", new float[]{0.0F});
                map.put("dist_far_scale", new float[]{6.0F});
                map.put("angle_error_th", new float[]{12.0F});
                map.put("blank_border_size", new float[]{0.0F});
                map.put("occlusion_th", new float[]{0.0F});
                LogUtils.i("临时身份证识别");

                break;
            case 10://护照识别
                setIsUseDoubleCheck(false);

                map.put("blur_score_ths", new float[]{0.35F, 0.36F});
                map.put("corner_outside_ratio", new float[]{20.0F});
                map.put("reflective_light_th", new float[]{0.0F});
                map.put("dist_far_scale", new float[]{6.0F});
                map.put("angle_error_th", new float[]{12.0F});
                map.put("blank_border_size", new float[]{0.0F});
                map.put("occlusion_th", new float[]{0.0F});
                LogUtils.i("护照");

                break;
            case 11://大陆居民来往港澳台通行证
                setIsUseDoubleCheck(false);

                map.put("blur_score_ths", new float[]{0.35F, 0.36F});
                map.put("corner_outside_ratio", new float[]{20.0F});
                map.put("reflective_light_th", new float[]{0.0F});
                map.put("dist_far_scale", new float[]{6.0F});
                map.put("angle_error_th", new float[]{12.0F});
                map.put("blank_border_size", new float[]{0.0F});
                map.put("occlusion_th", new float[]{0.0F});
                LogUtils.i("大陆居民来往港澳台通行证");

                break;
        }
        // Native debug output is turned off before init. Init receives the card type, data
        // directory, 0, a thread count, a power mode, the map and the context. The thread count is
        // the CPU count with a floor of 1, so a count of 0 from getNumCores becomes 1.
        deepEngineNative.enableDbg(false);//是否开启debug
        //初始化
        nativePointer = deepEngineNative.init(cardType, dataPath, 0, Math.max(getNumCores(), 1), "POWER_HIGH", map,
                applicationContext);

        // A result in (-90000, -80000] is an error code, not a handle. For example, -80023 sets
        // the expiry message. Any other value is kept as the engine pointer.
        if (nativePointer <= -80000 && nativePointer > -90000) {

            errorMessage = getErrorMessage(nativePointer);
            hasInit = false;
            return false;

        }

        // This check short-circuits: with "release", hasExpired is never called. For "test", the
        // time_limit must be today or later. With versionType "" (readLicense never called),
        // hasExpired parses "" and fails, so the else branch returns false.
        if ((versionType.equals("release") || hasExpired())) {
            LogUtils.d("pointer: " + nativePointer);
            LogUtils.d("Core Version: " + DeepEngineNative.getVersion());
            if (nativePointer <= -80000 && nativePointer >= -90000) {
                hasInit = false;
                return false;
            }
        } else {
            // The else branch is reached only right after hasExpired() returned false, so in
            // practice the expiry message is set here.
            if (!hasExpired()) {
                errorMessage = "请检查识别核心授权是否过期";
            }
            hasInit = false;
            return false;
        }


        // Success is the only path that sets hasInit to true.
        errorMessage = "";
        hasInit = true;
        return true;
    }

    /**
     * Reads the bundled data/MD5 asset and joins its lines without separators, so the line breaks
     * themselves never affect the comparison. Returns "" on any exception.
     */
    private String getFromAssets(Context context) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    context.getResources().getAssets().open("data/MD5"));
            BufferedReader bufReader = new BufferedReader(inputReader);

            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
            Result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Assets 文件不存在");
        }
        return Result;
    }

    /**
     * Reads the copied MD5 at the given path in the same way as getFromAssets. A missing file
     * gives "", which compares unequal to a non-empty asset value and triggers a recopy.
     */
    private String getFile(String path) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(path));
            BufferedReader bufReader = new BufferedReader(inputReader);

            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
            Result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("文件不存在");
        }
        return Result;
    }

    /**
     * Counts entries under sysfs whose whole name is "cpu" followed by one digit. Pattern.matches
     * needs a full match, so "cpufreq" and "cpu10" are not counted, while cpu0 through cpu7 give
     * 8. Any exception, such as a null listing, returns 1.
     */
    private int getNumCores() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }


    /**
     * Returns true while the time_limit date lies ahead, which is the condition InitModel needs to
     * pass. The parsed date is midnight at the start of that day, so on the limit day itself it
     * already returns false. An unparseable kernelInfo also gives false.
     */
    private boolean hasExpired() {
        //时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date_kernel = sdf.parse(getKernelInfo());
            Date date_now = new Date();

            if (date_kernel.getTime() >= date_now.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies recursively. A non-empty listing is treated as a directory whose children are copied,
     * and an empty listing as a single file that is streamed to dataPath. The first failing child
     * stops the loop and makes every caller up the chain return false.
     */
    private static boolean copyAssetsFiles(Context context, String asset_path, String dataPath) {
        try {
            String[] listFile = context.getResources().getAssets().list(asset_path);
            if (listFile.length > 0) {

                for (String file : listFile) {
                    String childPath;
                    // An asset_path of "" or "/" uses the bare child name. Otherwise the name is
                    // joined with one slash; for example, "data" and "MD5" give "data/MD5",
                    // written to dataPath + "/MD5".
                    if (!"".equals(asset_path) && !"/".equals(asset_path)) {
                        if (asset_path.endsWith("/")) {
                            childPath = asset_path + file;
                        } else {
                            childPath = asset_path + "/" + file;
                        }
                    } else {
                        childPath = file;
                    }
                    // A failure in a child file makes the parent call return false.
                    if (!copyAssetsFiles(context, childPath, dataPath + "/" + file)) {
                        return false;
                    }
                }
            } else {
                File file = new File(dataPath);
                File parentFile = file.getParentFile();
                // A failed mkdirs is only logged. The output stream below then throws, and the
                // catch turns that into false.
                if (!parentFile.exists() && !parentFile.mkdirs()) {
                    LogUtils.e(
                            "mkdir failed");
                }

                InputStream inputStream = context.getResources().getAssets().open(asset_path);
                FileOutputStream fileOutputStream = new FileOutputStream(new File(dataPath));
                // Copies in 1024-byte chunks until read returns -1.
                byte[] buf = new byte[1024];
                int length = 0;
                while ((length = inputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, length);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
            }
        } catch (Throwable e) {
            LogUtils.e("Copy File Failed!");
            return false;
        }
        return true;
    }
    // 释放需要放到一个线程里释放....., 释放之前，要确认当前线程已被用作识别,不容易控制...
    public interface IsRecognize {
        /**
         * Polled by FinishModel's release thread. True means recognition is still running, so the
         * release keeps waiting.
         */
        boolean getRecognize();
    }

    private static boolean CheckExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * This must be set through setRecognize before FinishModel runs. If it is null, each poll
     * throws, the throw is caught without sleeping, and after 500 such loops the thread exits
     * without releasing.
     */
    public IsRecognize isRecognize;

    public void setRecognize(IsRecognize isRecognize) {
        this.isRecognize = isRecognize;
    }

    /**
     * Does nothing to the engine when the pointer is in the error range or init never succeeded.
     * Otherwise it clears hasInit and the EngineManager card types at once, then polls every 100
     * ms, up to 500 times (about 50 seconds), and releases the pointer once recognition has
     * stopped. If recognition never stops, the thread gives up and releases nothing.
     */
    public void FinishModel() {
        LogUtils.i("FinishModel");
        // nativePointer是异步释放的方式，所以当前绑定的
        if (getNativePointer() <= -80000 && getNativePointer() >= -90000) {
            // 初始化失败
        } else {
            if (hasInit()) {
                hasInit = false;
                EngineManager.getInstance()
                        .setCardTypes(null);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int i = 0;
                        while (true) {
                            i++;
                            try {
                                if (isRecognize.getRecognize()) {
                                    Thread.sleep(100);
                                } else {
                                    deepEngineNative.release(getNativePointer());
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (i >= 500) {
                                return;
                            }
                        }
                    }
                });
                thread.start();
            }
        }
        System.gc();
    }

    // read license
    public JSONObject readLicense(String path, Context context) {
        // Runs auth and fetches the engine version, both as JSON. It fills kernelVersion,
        // versionType and kernelInfo, and returns null when status is negative. The version keys
        // are then copied into the license object, and put replaces any license key with the same
        // name.
        String readResultCode = DeepEngineNative.auth(path, context);
        //获取版本号
        String GetVersion = DeepEngineNative.getVersion();

        JSONObject jsonObject = null;
        JSONObject readObject = null;
        try {
            jsonObject = new JSONObject(GetVersion);
            readObject = new JSONObject(readResultCode);
        } catch (JSONException e) {
            LogUtils.e("Get version failed.");
        }

        try {
            long errorCode = readObject.getLong("status");//error_code

            if (errorCode < 0) {//当返回码小于0时，获取失败
                errorMessage = getErrorMessage(readObject.getLong("status"));
                LogUtils.d("Failed status : " + errorCode);
                return null;
            } else {
                kernelVersion = jsonObject.getString("version");
            }


            // features. will expired when version is test.
            versionType = readObject.getString("license_type");
            // Only "test" and "release" set kernelInfo. Any other license type leaves whatever
            // value an earlier call set.
            if (versionType.equals("test")) {
                kernelInfo = readObject.getString("time_limit");

            } else if (versionType.equals("release")) {
                kernelInfo = readObject.getString("signed_pack_name") + readObject.getString("signed_features");
            }

        } catch (JSONException e) {
            LogUtils.e("Get license info failed.");
        }

        Iterator keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();

            try {
                readObject.put(key, jsonObject.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return readObject;
    }

    /**
     * The local errorMessage hides the static field of the same name, so this method only returns
     * text and changes no state. -80002 is checked on its own before the if-else chain, and any
     * code that is not listed gives "".
     */
    private String getErrorMessage(long status) {
        String errorMessage = "";

        if (status == -80002) {
            errorMessage = "请检查授权卡证类型";
        }

        if (status == -80023) {
            errorMessage = "请检查识别核心授权是否过期";
        } else if (status == -80025) {
            errorMessage = "请检查包名是否授权";
        } else if (status == -80026) {
            errorMessage = "请检查授权文件是否正确";
        } else if (status == -80027) {
            errorMessage = "请检查授权文件是否存在";
        }

        return errorMessage;
    }

}

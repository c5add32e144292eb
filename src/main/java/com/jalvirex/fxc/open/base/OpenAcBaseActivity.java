/*
 * Base activity for the open-account screens that handles creation order, cookies and a
 * full-screen progress lock. Before the superclass runs, onCreate applies an Android 8.0
 * orientation workaround and, when the config asks for it, blocks screenshots. It then closes at
 * once when the app status is 1; otherwise it runs the layout and setup hooks in a fixed order,
 * where initData reads the IntentTransformer extra. The transformer later supplies the cookie URL,
 * the dialog colour and the module name for results. showProgress builds the lock overlay lazily
 * and reuses it, and dismissProgress hides it. The logout dialog sends its result to the H5 page
 * through a callback or an app message.
 */
package com.jalvirex.fxc.open.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.AppStatusManager;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.SystemUtil;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.open.base.widget.Titanic;
import com.jalvirex.fxc.open.base.widget.TitanicTextView;
import com.jalvirex.fxc.open.base.widget.circularprogressbar.CircularProgressBar;
import com.jalvirex.fxc.open.base.widget.circularprogressbar.CircularProgressDrawable;
import com.jalvirex.fxc.open.base.widget.circularprogressbar.FastOutSlowInInterpolator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply getLayoutId and may override the empty view, data and receiver hooks that
 * onCreate calls.
 */
public abstract class OpenAcBaseActivity extends CallbackActivity {

    protected static final int MSG_SELECT_SUCCESS = 0;
    protected static final int MSG_SELECT_FAILED = 1;

    /**
     * Read from the launching intent in initData and null when that extra is absent, so every use
     * of it checks for null first.
     */
    protected IntentTransformer transformer;
    /**
     * Root of the lock overlay, inflated on the first showProgress call; whether it is shown on
     * screen decides isLocked.
     */
    protected FrameLayout mProgress;

    /**
     * Given in dp and turned into pixels by dpToPx when the progress drawable is built.
     */
    private int mStrokeWidth = 4;
    private float mSpeed = 1.0f;

    private CircularProgressBar circularProgressBar;
    private Titanic titanic;
    protected TitanicTextView lockTips;
    /**
     * Keeps the last tip text so that an overlay built later by showProgress can still show it.
     */
    protected String tipsString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Android 8.0 throws when a translucent or floating activity asks for a fixed orientation,
        // so the orientation is adjusted before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && SystemUtil.isTranslucentOrFloating(this)) {
            SystemUtil.fixOrientation(this);
            MyLogger.d("api 26 全屏横竖屏切换 crash");
        }

        try {
            // Only the value "1" sets FLAG_SECURE, and the default is "0"; if reading the config
            // throws, the error is printed and screenshots stay allowed.
            if("1".equals(ConfigManager.getInstance().getSystemConfigValue("FXC.DisableScreenshots","0"))){
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        // With app status 1 the activity finishes before any content is set, so none of the layout
        // or setup hooks run.
        if (AppStatusManager.getInstance().getAppStatus() == 1){
            finish();
            return;
        }
        int layoutId = getLayoutId();
        setContentView(layoutId);
        // findViews runs before initData, so transformer is still null inside a subclass's
        // findViews.
        findViews();
        initData();
        initViews();
        setListeners();
        initReceiver();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // For the same API 26 translucent case, orientation requests are dropped and only logged
        // instead of reaching the platform.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && SystemUtil.isTranslucentOrFloating(this)) {
            MyLogger.d("api 26 全屏横竖屏切换 crash");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Prefers a non-empty transformer URL and otherwise falls back to the stored "serverUrl"
     * value, which may be null.
     */
    protected String getCookieUrl() {
        if (transformer != null && !TextUtils.isEmpty(transformer.getUrl())) {
            return transformer.getUrl();
        } else {
            return new MemoryStorage().loadData("serverUrl");
        }
    }

    private void syncMyCookies() {
        String coockieUrl = getCookieUrl();
        // With no URL from either source there is nothing to sync, so the call is skipped.
        if (coockieUrl != null) {
            WebViewCompat.syncCookie(this, coockieUrl);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, after initData has set transformer, so the
        // transformer's URL wins when it has one.
        syncMyCookies();
    }

    protected void initReceiver() {
    }

    @Override
    protected void initData() {
        transformer = (IntentTransformer) getIntent().getSerializableExtra(BaseConstant.INTENT_TRANS_PARAMS);
    }

    protected abstract int getLayoutId();

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }

    /**
     * isShown is true only when the overlay and all its parents are visible and attached, and any
     * exception counts as unlocked.
     */
    public boolean isLocked() {
        try {
            return mProgress != null ? mProgress.isShown() : false;
        } catch (Exception e) {
            Log.e("asos", "get lock status error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Sets the text now if the overlay exists and always stores it for an overlay built later.
     */
    public void setLockTips(String tips) {
        if (lockTips != null) {
            lockTips.setText(tips);
        }
        this.tipsString = tips;
    }

    /**
     * The result is truncated to an int; for example, 4 dp at density 2.0 gives 8 px.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Builds the spinner from the gplus_colors array, speed 1.0 and a 4 dp stroke;
     * circularProgressBar must already be found, which is why showProgress calls this only after
     * that lookup.
     */
    protected void updateValues() {
        CircularProgressDrawable.Builder b = new CircularProgressDrawable.Builder(this)
                .colors(getResources().getIntArray(R.array.gplus_colors))
                .sweepSpeed(mSpeed)
                .rotationSpeed(mSpeed)
                .strokeWidth(dpToPx(mStrokeWidth))
                .style(1);

        b.sweepInterpolator(new FastOutSlowInInterpolator());
        circularProgressBar.setIndeterminateDrawable(b.build());
    }

    public void showProgress() {
        // Returns early when the overlay is already on screen, so repeated calls do not restart
        // the animations.
        if (isLocked()) {
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                // If any of the three views is missing, the whole overlay is rebuilt; it is
                // inflated with no parent, so the full-screen params are passed to addContentView,
                // which stacks it on top of the content.
                if (mProgress == null || circularProgressBar == null || lockTips == null) {

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mProgress = (FrameLayout) inflater.inflate(R.layout.fxc_kh_frame_lock, null);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                    circularProgressBar = (CircularProgressBar) mProgress.findViewById(R.id.progressbar_circular);
                    updateValues();
                    lockTips = (TitanicTextView) mProgress.findViewById(R.id.fxc_kh_lock_tips);
                    // Applies a tip that was stored by setLockTips before the overlay existed.
                    if (!TextUtils.isEmpty(tipsString)) {
                        lockTips.setText(tipsString);
                    }
                    addContentView(mProgress, lp);

                    ((CircularProgressDrawable) circularProgressBar.getIndeterminateDrawable()).start();

                    //Tell it to start a repetitive animation
                    titanic = new Titanic();
                    // titanic is created in the same branch as the views, so the reuse branch
                    // below can call it without a null check.
                    titanic.start(lockTips);
                    mProgress.setVisibility(View.VISIBLE);
                } else {
                    ((CircularProgressDrawable) circularProgressBar.getIndeterminateDrawable()).start();
                    // Reuse path: it restarts the spinner and text animation on the existing
                    // overlay and shows it again.
                    titanic.start(lockTips);
                    mProgress.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing if the overlay was never built; otherwise it stops both animations and sets
     * GONE on the UI thread, which makes isLocked false.
     */
    public void dismissProgress() {
        if(mProgress!=null) {
            runOnUiThread(new Runnable() {
                public void run() {

                    if (titanic != null) {
                        titanic.cancel();
                    }
                    if (circularProgressBar != null) {
                        ((CircularProgressDrawable) circularProgressBar.getIndeterminateDrawable()).progressiveStop();
                    }

                    mProgress.setVisibility(View.GONE);
                }
            });
        }
    }


    public void showLogoutNoticeDialog(int errorNo, String rejectReason) {
        // Final copies let the anonymous listener capture the arguments.
        final int finalErrorNo =errorNo;
        final String finalRejectReason = rejectReason;
        // The click listener is set through a static call before showDialog.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int which) {
                // Only the confirm button posts the result and closes the screen; every other click
                // just returns true.
                if (which == CommonAlertDialog.btnConfirmId) {
                    postResultToH5(finalErrorNo,finalRejectReason);
                    finish();
                }
                return true;
            }
        });

        // Without a transformer the dialog keeps its default main colour.
        if(transformer!=null){
            CommonAlertDialog.setMainColor(transformer.getMainColor());
        }

        // Only a confirm label is passed and the cancel label is null, so confirm is the one
        // button that ends the screen.
        CommonAlertDialog.showDialog(this, "视频录制提示", "因为客户端长时间没有操作，您需要重新登陆!", "确定",null, true);
    }

    /**
     * 将结果回传给H5
     */
    protected void postResultToH5(int errorNo,String rejectReason) {
        // Posted to the framework handler, so the result is built and sent after this method has
        // returned.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();

                    // Only -999 adds an errorNo field; for example, -999 gives errorNo -999 and
                    // videoFlag -999, while 3 gives only videoFlag 3 and rejectReason.
                    if (-999 == errorNo){
                        jsonObject.put("errorNo",-999);
                    }

                    jsonObject.put("videoFlag",errorNo);
                    // In org.json, putting a null value removes the key, so a null rejectReason
                    // leaves the field out.
                    jsonObject.put("rejectReason",rejectReason);
                    // When no callback takes the result it is sent as message 60051 to the module
                    // named by the transformer; without a transformer nothing is sent.
                    if (!setCallbackResult(jsonObject) && transformer != null) {
                        AppMessage msg = new AppMessage(transformer.getModuleName(), 60051, jsonObject);
                        MessageManager.getInstance(OpenAcBaseActivity.this).sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // dismissProgress only posts its work, so the overlay is hidden after onDestroy has
        // returned.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected boolean enableStatusBarColor() {
        return false;
    }
}

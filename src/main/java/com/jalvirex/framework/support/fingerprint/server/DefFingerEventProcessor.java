/*
 * Provides the default reactions to fingerprint events: it logs when fingerprints have changed or
 * none are enrolled, and shows one cached tip dialog while an authentication is running. The auth
 * server creates one processor per activity and passes it to the result listener. The listener
 * calls onReadyFingerAuthEvent when scanning starts, updateAuthTipDialog on failures and
 * dismissAuthTipDialog on success. The dialog is the shared state: it is built once, reused by
 * later show calls, and set to null on dismiss or cancel so that the next ready event builds a
 * fresh one.
 */
package com.jalvirex.framework.support.fingerprint.server;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.thinkive.framework.util.AppUtil;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.framework.support.R;
import com.jalvirex.framework.support.dialog.TkNormalDialog;

/**
 * 默认的指纹事件处理器（可使用{@link IFingerEventIntercept}拦截默认处理）
 */
public class DefFingerEventProcessor implements IFingerEventProcessor{
    /**
     * The server is called back to cancel authentication when the user taps the dialog's single
     * button.
     */
    private TkFingerprintAuthServer mPresenter;
    private FragmentActivity mFragmentActi;
    private TkNormalDialog mStartAuthTipDialog;

    public DefFingerEventProcessor(TkFingerprintAuthServer mPresenter, FragmentActivity mFragmentActi) {
        this.mPresenter = mPresenter;
        this.mFragmentActi = mFragmentActi;
    }

    @Override
    public void onFingerIdChangedEvent(){
        // With no activity there is nothing to show, so each event handler returns without doing
        // anything.
        if (mFragmentActi == null) return;
        Log.d("[指纹识别]-指纹有变化!");
    }

    @Override
    public void onAddFingerEvent() {
        if (mFragmentActi == null) return;
        Log.d("[指纹识别]-系统设置中未添加指纹！");
    }

    @Override
    public void onReadyFingerAuthEvent() {
        if (mFragmentActi == null) return;
        // An existing dialog is reused as is; the app name in its title is read from the activity
        // only when the dialog is first built.
        if (mStartAuthTipDialog == null) {
            mStartAuthTipDialog = TkNormalDialog.with().
                    setTitleIconVisibility(View.VISIBLE).
                    setTitleImageResource(R.drawable.tk_framework_support_finger_auth_icon).
                    setTitleText("“" + AppUtil.getAppName(mFragmentActi) + "”" + "的指纹").
                    setContentText("验证当前手机已有指纹").
                    setSingleBtnTextOrColor("取消", 0xFFE14F3C).
                    setButtonMode(TkNormalDialog.ButtonMode.SINGLE).
                    setOnSingleBtnClickListener(new TkNormalDialog.OnSingleBtnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling goes through the server so the fingerprint manager is
                            // told as well. Dropping the reference makes the next ready event
                            // build a new dialog instead of reshowing this one.
                            mPresenter.cancelAuthFingerprint();
                            mStartAuthTipDialog = null;
                        }
                    });
        }
        mStartAuthTipDialog.show(mFragmentActi.getSupportFragmentManager(), "FingerprintAuthTipDialog");
    }

    public void dismissAuthTipDialog() {
        if (mStartAuthTipDialog != null) {
            mStartAuthTipDialog.dismiss();
            mStartAuthTipDialog = null;
        }
    }

    public void updateAuthTipDialog(boolean isOpenFailed) {
        // If no dialog is held, there is nothing to update, so a failure arriving after cancel or
        // dismiss is ignored.
        if (mStartAuthTipDialog == null) return;
        // false means an ordinary failed match, and the dialog asks the user to retry. true
        // switches the dialog to the text saying fingerprint unlock is unavailable and to wait 30
        // seconds.
        if (!isOpenFailed) {
            mStartAuthTipDialog.setTitleText("再试一次").
                    setContentText("指纹验证失败，请重试").
                    refreshAll();
        } else {
            mStartAuthTipDialog.setTitleText("开通失败").
                    setContentText("您手机的指纹解锁功能当前不可用，请耐心等待30秒后再次验证").
                    refreshAll();
        }
    }
}

package com.android.thinkive.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.ReaderViewManager;
import com.android.thinkive.framework.message.TkCallbackManager;

/**
 * Shows a downloaded document (Message50240) under a title bar in the colours given. Its
 * read-confirm button counts down "readTime" seconds before it can be pressed; pressing it
 * answers the "callbackId" listener with flag "1", leaving with back answers flag "0".
 */
public class TkReaderActivity extends Activity {

    private String mCallbackId;
    private CountDownTimer mTimer;
    private boolean mAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tk_framework_activity_reader);
        Intent intent = getIntent();
        mCallbackId = intent.getStringExtra("callbackId");
        String statusColor = intent.getStringExtra("statusColor");
        String titleColor = intent.getStringExtra("titleColor");
        String btnMode = intent.getStringExtra("btnMode");

        findViewById(R.id.rl_web_title).setBackgroundColor(parseColor(statusColor, 0xFF3E6193));
        if (!TextUtils.isEmpty(statusColor)) {
            getWindow().setStatusBarColor(parseColor(statusColor, 0xFF3E6193));
        }
        TextView title = findViewById(R.id.tv_title_common_web);
        title.setText(intent.getStringExtra("title"));
        title.setTextColor(parseColor(titleColor, Color.WHITE));
        // btnMode chooses the back control as on the web screen: "0" text, "2" text and icon, else icon.
        TextView backText = findViewById(R.id.tv_backtext);
        View backIcon = findViewById(R.id.but_back_common_web);
        backText.setVisibility("0".equals(btnMode) || "2".equals(btnMode) ? View.VISIBLE : View.GONE);
        backIcon.setVisibility("0".equals(btnMode) ? View.GONE : View.VISIBLE);
        View.OnClickListener back = v -> onBackPressed();
        backText.setOnClickListener(back);
        backIcon.setOnClickListener(back);

        ReaderViewManager.getInstance().fromFilePath(intent.getStringExtra("filePath"))
                .loadTo(this, (ViewGroup) findViewById(R.id.fl_reader_content));
        initOkButton(intent);
    }

    private void initOkButton(Intent intent) {
        final Button ok = findViewById(R.id.btn_reader_ok);
        final String text = TextUtils.isEmpty(intent.getStringExtra("okBtnReadText"))
                ? getString(R.string.tk_reader_ok) : intent.getStringExtra("okBtnReadText");
        final int textColor = parseColor(intent.getStringExtra("okBtnReadTextColor"), Color.WHITE);
        final int bgColor = parseColor(intent.getStringExtra("okBtnReadBgColor"), 0xFF3E6193);
        ok.setText(text);
        ok.setOnClickListener(v -> answer("1"));
        int readTime = intent.getIntExtra("readTime", 0);
        if (readTime <= 1) {
            ok.setTextColor(textColor);
            ok.setBackgroundColor(bgColor);
            return;
        }
        ok.setEnabled(false);
        ok.setTextColor(parseColor(intent.getStringExtra("okBtnReadTimerTextColor"), Color.WHITE));
        ok.setBackgroundColor(parseColor(intent.getStringExtra("okBtnReadTimerBgColor"), Color.GRAY));
        mTimer = new CountDownTimer(readTime * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ok.setText(getString(R.string.tk_reader_timer, text, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                ok.setText(text);
                ok.setTextColor(textColor);
                ok.setBackgroundColor(bgColor);
                ok.setEnabled(true);
            }
        }.start();
    }

    private void answer(String flag) {
        if (!mAnswered) {
            mAnswered = true;
            TkCallbackManager.getInstance().excute(mCallbackId, new Intent().putExtra("flag", flag));
            TkCallbackManager.getInstance().unRegister(mCallbackId);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        answer("0");
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        ReaderViewManager.getInstance().destroy();
        super.onDestroy();
    }

    private static int parseColor(String color, int def) {
        try {
            return TextUtils.isEmpty(color) ? def : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}

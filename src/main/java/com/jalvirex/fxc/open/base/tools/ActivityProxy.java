package com.jalvirex.fxc.open.base.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A screen without UI that starts the target for a result on behalf of any context and hands the
 * result to ActivityHelper under the caller's key.
 */
public class ActivityProxy extends Activity {

    private static final String EXTRA_KEY = "activity_proxy_key";
    private static final String EXTRA_TARGET = "activity_proxy_target";
    private static final String EXTRA_REQUEST = "activity_proxy_request";

    public static void start(Context context, int callbackKey, Intent target, int requestCode) {
        Intent intent = new Intent(context, ActivityProxy.class);
        intent.putExtra(EXTRA_KEY, callbackKey);
        intent.putExtra(EXTRA_TARGET, target);
        intent.putExtra(EXTRA_REQUEST, requestCode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent target = getIntent().getParcelableExtra(EXTRA_TARGET);
            startActivityForResult(target, getIntent().getIntExtra(EXTRA_REQUEST, 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityHelper.onActivityResult(getIntent().getIntExtra(EXTRA_KEY, 0), requestCode, resultCode, data);
        finish();
    }
}

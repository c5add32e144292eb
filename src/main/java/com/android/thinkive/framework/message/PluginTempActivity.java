package com.android.thinkive.framework.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * A window-less screen that a handler starts to get a system screen's result: for msgId 50222
 * it opens the contact picker. The result Intent goes to the listener registered in
 * TkCallbackManager under the "callbackId" extra.
 */
public class PluginTempActivity extends Activity {

    private static final int PICK_CONTACT = 50222;

    private String mCallbackId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackId = getIntent().getStringExtra("callbackId");
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getIntExtra("msgId", 0) == PICK_CONTACT) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            TkCallbackManager.getInstance().excute(mCallbackId, data);
        }
        setResult(resultCode, data);
        finish();
    }
}

/*
 * Runs a bank card scan as soon as the activity is created: the BankManager singleton is
 * configured (no logo, every orientation, no auto flash, no photo-recognition entry) and
 * recognition starts with this activity as its callback. A successful read is packed into a JSON
 * object with function number 60061 and broadcast as an AppMessage through MessageManager.
 * Success, cancellation, failure and camera denial all finish the activity.
 */
package com.jalvirex.account.v4.android.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.account.v4.android.tools.ImageUtil;

import dalravex.bankcard.BankManager;
import dalravex.bankcard.DataCallBack;
import dalravex.bankcard.EXBankCardInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BankScanActivity extends Activity implements DataCallBack {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        BankManager.getInstance().setView(null);

        startScanBank();
    }

    private void startScanBank() {
        BankManager.getInstance().showLogo(false);
        BankManager.getInstance().setRecoSupportOrientation(BankManager.supportOrientations.allSupport);
        BankManager.getInstance().setAutoFlash(false);

        // 不显示照片识别入口
        BankManager.getInstance().setShowPhoto(false);
        // 照片识别时不直接使用原始图片
        BankManager.getInstance().setPhotoRecUseOriginalImg(false);
        // The recognizer reports back only through the DataCallBack methods below, and each of
        // them closes this activity.
        BankManager.getInstance().recognize(this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRecSuccess(int resultCode, EXBankCardInfo bankCardinfo) {

        JSONObject params = new JSONObject();
        try {
            params.put("funcNo", 60061);
            // The digits are grouped in fours, so a 16-digit number becomes "1234 5678 9012 3456".
            params.put("cardNum", addblankinmiddle(bankCardinfo.strNumbers));
            // The regex [(] matches a literal opening parenthesis, so only the bank name before
            // the first "(" is kept; a name without one is kept whole.
            params.put("cardName",bankCardinfo.strBankName.split("[(]")[0]);
            params.put("cardType",bankCardinfo.strCardType);
            params.put("cardImg",ImageUtil.bitmapToBase64(bankCardinfo.bitmap));
        } catch (JSONException e) {
            // If a put fails, the fields added before it stay and the message below is still sent.
            e.printStackTrace();
        }

        AppMessage message = new AppMessage(60061, params);
        MessageManager msgManager= MessageManager.getInstance(this);
        msgManager.sendMessage(message);
        BankScanActivity.this.finish();
    }

    public String addblankinmiddle(String str) {
        String result = str;
        int length = str.length();
        int len = 0;
        if (length <= 4) {
            result = str;
        } else {
            // len is the number of spaces to insert, one after each full group of four except the
            // last: 19 digits give 4 and 16 give 3, while 4 or fewer digits (an empty string
            // included) give 0 and come back unchanged.
            if (length % 4 > 0) {
                len = length / 4;
            } else {
                len = str.length() / 4 - 1;
            }

        }

        if (len > 0) {
            // 每4位插入一个空格，已插入的空格数为x
            for (int x = 0; x < len; x++) {
                // After x insertions the string is length + x long, so rn + 4 is the end of group
                // x and x + length is the current end; for 16 digits the cuts fall at 4, 9 and 14.
                int rn = x * 4 + x;
                result = result.substring(0, rn + 4) + " "
                        + result.substring(rn + 4, x + length);
            }
        }

        return result;
    }

    @Override
    public void onRecCanceled(int resultCode) {
        BankScanActivity.this.finish();
    }

    @Override
    public void onRecFailed(int resultCode, Bitmap failedBitmap) {
        BankScanActivity.this.finish();
    }

    @Override
    public void onCameraDenied() {
        BankScanActivity.this.finish();
    }

}

package com.jalvirex.framework.support.share.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalvirex.framework.support.R;
import com.jalvirex.framework.support.share.interfaces.ShareCallback;

/**
 * The share dialog: the content's title and link over one button per platform; a button shares
 * the content to that platform and the result goes to the callback.
 */
public class ShareAppUtil {

    /** In the order of the labels in R.array.tk_share_platforms. */
    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME,
            SinaWeibo.NAME, TencentWeibo.NAME};

    public static void showShareDilog(Activity activity, final String title, final String text, final String link,
                                      final String imgUrl, final String imgPath, final ShareCallback callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tk_share_dialog);
        ((TextView) dialog.findViewById(R.id.tv_share_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_share_link)).setText(link);
        LinearLayout platforms = (LinearLayout) dialog.findViewById(R.id.ll_share_platforms);
        String[] labels = activity.getResources().getStringArray(R.array.tk_share_platforms);
        for (int i = 0; i < PLATFORMS.length; i++) {
            final String name = PLATFORMS[i];
            Button button = new Button(activity);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setTitle(title);
                    sp.setText(text);
                    sp.setUrl(link);
                    sp.setTitleUrl(link);
                    sp.setImageUrl(imgUrl);
                    sp.setImagePath(imgPath);
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    Platform platform = ShareSDK.getPlatform(name);
                    platform.setPlatformActionListener(callback);
                    platform.share(sp);
                }
            });
            platforms.addView(button);
        }
        dialog.show();
    }
}

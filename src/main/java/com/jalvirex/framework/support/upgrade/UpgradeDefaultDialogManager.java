package com.jalvirex.framework.support.upgrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.android.thinkive.framework.util.Log;

/**
 * The framework's own upgrade dialogs: the new version with "update" (and "later" unless forced),
 * the download's progress (with "cancel" unless isHideBottomLayout), its failure with "retry",
 * and a note for each install state and for "no newer version".
 */
public class UpgradeDefaultDialogManager {

    public boolean isHideBottomLayout;

    private final Context mContext;
    private ProgressDialog mProgressDialog;

    public UpgradeDefaultDialogManager(Context context) {
        mContext = context;
    }

    /** Lets every default dialog show. */
    public OnUserDefineDialog getDefaultDialog() {
        return new OnUserDefineDialog() {
            @Override
            public boolean onShowInfoDialog(VersionBaseInfo versionInfo, UpgradeMode mode, UpgradeType type, UpgradeAction action) {
                return true;
            }

            @Override
            public boolean onDownloadDialog(ProgressInfo progressInfo, DownLoadState state, UpgradeMode mode, UpgradeType type, UpgradeAction action) {
                return true;
            }

            @Override
            public boolean onInstallDialog(InstallState state) {
                return true;
            }

            @Override
            public void onCheckErrorResponse(Exception e) {
                Log.w("upgrade check failed: " + e);
            }
        };
    }

    public void showDefaultInfoDialog(VersionBaseInfo info, UpgradeMode mode, UpgradeType type, final UpgradeAction action) {
        if (mContext == null) return;
        if (info == null) {
            Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + info.getVersion_name())
                .setMessage(info.getDescription())
                .setCancelable(mode != UpgradeMode.FORCE)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.startDownload();
                    }
                });
        if (mode != UpgradeMode.FORCE) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    public void downloadDialog(ProgressInfo info, DownLoadState state, UpgradeMode mode, UpgradeType type, final UpgradeAction action) {
        if (mContext == null) return;
        if (state == DownLoadState.STARTED && mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setTitle("正在下载新版本");
            mProgressDialog.setMax(100);
            mProgressDialog.setCancelable(false);
            if (!isHideBottomLayout) {
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.cancelDownload();
                    }
                });
            }
            mProgressDialog.show();
        } else if (state == DownLoadState.DOWNLOADING && mProgressDialog != null) {
            mProgressDialog.setProgress(info.progressValue);
            mProgressDialog.setMessage(info.finishedSize + "/" + info.totalSize);
        } else if (state == DownLoadState.SUCCEED || state == DownLoadState.FAILED || state == DownLoadState.CANCEL) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (state == DownLoadState.FAILED) {
                new AlertDialog.Builder(mContext).setTitle("下载失败").setMessage(info.failedErrorInfo)
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                action.startDownload();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        }
    }

    public void installDialog(InstallState state) {
        if (mContext == null) return;
        String text = state == InstallState.INSTALLING ? "正在更新..." : state == InstallState.SUCCEED ? "更新完成" : "更新失败";
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}

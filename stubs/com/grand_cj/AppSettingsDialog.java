// Replacement for the outside permission library com.grand_cj (no registry serves it): a dialog
// that sends the user to the app's settings page to grant permissions.
package com.grand_cj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

    private final AlertDialog dialog;

    private AppSettingsDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private final AlertDialog.Builder builder;
        private boolean isFinish;

        public Builder(Activity activity, String rationale) {
            this.activity = activity;
            this.builder = new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        /** Closes the screen when the user goes to the settings page. */
        public Builder setIsFinish(boolean isFinish) {
            this.isFinish = isFinish;
            return this;
        }

        public Builder setPositiveButton(String text) {
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                    if (isFinish) {
                        activity.finish();
                    }
                }
            });
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(builder.create());
        }
    }
}

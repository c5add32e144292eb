// Stand-in for the hot-fix engine the framework starts in the app's main process (an outside
// library that loads patches); here there are no patches, and starting it does nothing.
package com.android.thinkive.framework.hotfix;

import android.app.Application;

public class HotFixHelper {

    public static void startHotFix(Application application) {
    }
}

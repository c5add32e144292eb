package com.android.thinkive.viewlibrary.imageselector.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.android.thinkive.viewlibrary.imageselector.IRequestCallback;

/**
 * Starts a screen for its result from any activity, handing the result to a callback instead of
 * the activity's own onActivityResult (through a window-less fragment added to it).
 */
public class TKHelper {

    private static final String TAG = "TKHelperResultFragment";
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, IRequestCallback callback) {
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment.mCallbacks.put(requestCode, callback);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static boolean isMainlooper() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Handler getManilooper() {
        return sMainHandler;
    }

    public static class ResultFragment extends Fragment {
        private final SparseArray<IRequestCallback> mCallbacks = new SparseArray<IRequestCallback>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            IRequestCallback callback = mCallbacks.get(requestCode);
            mCallbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}

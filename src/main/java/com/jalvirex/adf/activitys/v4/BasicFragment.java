package com.jalvirex.adf.activitys.v4;

import android.support.v4.app.Fragment;

/**
 * Fragment基类
 */
public abstract class BasicFragment extends Fragment {
}

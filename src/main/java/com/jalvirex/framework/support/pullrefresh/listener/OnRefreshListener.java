package com.jalvirex.framework.support.pullrefresh.listener;

import android.support.annotation.NonNull;

import com.jalvirex.framework.support.pullrefresh.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);
}

package com.jalvirex.android.rxandmvplib.rxnetwork;

import com.android.thinkive.framework.network.RequestBean;
import com.jalvirex.android.rxandmvplib.jsonbean.BaseResultBean;

import io.reactivex.Flowable;

import org.json.JSONObject;

/**
 * Requests through the framework's network service as Rx streams.
 */
public interface INetWorkFactory {

    <T> Flowable<T> request(RequestBean requestBean, Class<T> type);

    Flowable<JSONObject> requestJsonObject(RequestBean requestBean);

    <T> Flowable<BaseResultBean<T>> requestBaseResult(RequestBean requestBean, Class<T> type);
}

/*
 * Wraps the `NetWorkService` request callback in RxJava `Flowable`s, in three variants: typed
 * objects via `request`, raw JSON via `requestJsonObject`, and a `BaseResultBean` with a parsed
 * results list via `requestBaseResult`. Each variant runs the same setup when subscribed. It fills
 * defaults into the caller's `RequestBean` (protocol, url name, repeat flag, socket packet type)
 * and fails early if no url name or packet type can be found. Response callbacks then push into
 * the emitter, and `rxJavaComplete` / `rxJavaError` choose whether to end the stream. Cache-backed
 * requests are never ended by these helpers, so later callbacks on the same emitter can still
 * deliver.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork;

import android.text.TextUtils;

import com.android.thinkive.framework.network.CacheType;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.socket.QuotationPacketType;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.android.rxandmvplib.jsonbean.BaseJsonbean;
import com.jalvirex.android.rxandmvplib.jsonbean.BaseResultBean;
import com.jalvirex.android.rxandmvplib.rxnetwork.net.NetResultErrorException;
import com.jalvirex.framework.support.network.DataResource;
import com.jalvirex.framework.support.network.TKRequestBean;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseNetWorkFactory implements INetWorkFactory {

    /**
     * Default protocol, applied only when the request bean has none. An override changes the
     * default for all three request methods.
     */
    public ProtocolType getRequestType() {
        return ProtocolType.HTTP;
    }

    /**
     * Consulted only for `SocketRequestBean` requests that lack a packet type. If this returns
     * null, such requests fail with an error before anything is sent.
     */
    public QuotationPacketType getQuotationPacketType() {
        return QuotationPacketType.A_Quotation;
    }

    /**
     * Typed request: the JSON is checked for a nonzero `error_no`, then mapped into an instance of
     * `type`.
     */
    @Override
    public <T> Flowable<T> request(final RequestBean requestBean, final Class<T> type) {

        // Nothing is sent until subscription, and each new subscription repeats the setup and
        // sends another request with the same bean. `subscribeOn(mainThread)` makes this subscribe
        // body, including the network call, start on the Android main thread. BUFFER queues items
        // that downstream has not yet requested.
        return Flowable.create(new FlowableOnSubscribe<JSONObject>() {

            @Override
            public void subscribe(final FlowableEmitter<JSONObject> e) throws Exception {
                //检测url是否设置
                if (requestBean.getProtocolType() == null) {
                    // Writes the default into the caller's bean, so a reused bean keeps this
                    // protocol afterwards.
                    requestBean.setProtocolType(getRequestType());
                }
                // Url resolution takes the bean's own name first, then `getUrlName()`. If both are
                // empty, the stream errors and no request is made.
                if (TextUtils.isEmpty(requestBean.getUrlName())) {
                    if (TextUtils.isEmpty(getUrlName())) {
                        // Skips `onError` when the subscriber has already cancelled. The `return`
                        // stops the request either way.
                        if (!e.isCancelled()) {
                            e.onError(new RuntimeException("没有指定请求地址"));
                        }
                        return;
                    } else {
                        requestBean.setUrlName(getUrlName());
                    }
                }
                // Only a `true` set on the bean survives; a `false` is replaced by the factory
                // default from `isIgnoreNetRepeatReq()`.
                if (!requestBean.isIgnoreNetRepeatReq()) {
                    requestBean.setIgnoreNetRepeatReq(isIgnoreNetRepeatReq());
                }
                // Socket requests also need a packet type. It is taken from the bean, or else from
                // `getQuotationPacketType()`, and the stream errors if both are null.
                if (requestBean instanceof SocketRequestBean) {
                    SocketRequestBean socketRequestBean = (SocketRequestBean) requestBean;
                    if (socketRequestBean.getQuotationPacketType() == null) {
                        if (getQuotationPacketType() == null) {
                            if (!e.isCancelled()) {
                                e.onError(new RuntimeException("没有指定行情的包类型"));
                            }
                            return;
                        } else {
                            socketRequestBean.setQuotationPacketType(getQuotationPacketType());
                        }
                    }
                }

                Log.d("1-@@@@@@发起网络请求<T>: " + Thread.currentThread().getName());

                // The listener holds the emitter, so responses may arrive on another thread.
                // `onNext` must come before `rxJavaComplete`, because no item may follow
                // `onComplete`.
                NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("2-@@@@@请求回调<T>: " + Thread.currentThread().getName());

                        // This first parse only reads `error_no`. For example, `error_no` 0 emits
                        // the raw JSON, while -1 routes a `NetResultErrorException` with the error
                        // info and code through `rxJavaError`.
                        BaseJsonbean baseJsonbean = JsonParseUtil.parseJsonToObject(response, BaseJsonbean.class);
                        if (baseJsonbean.getError_no() != 0) {
                            /*
                             * Observable = onNext* ( onCompleted | onError )?
                             *    所有的事件必须是以序列化的方式，终止事件之后不能再发射数据，
                             *    因此错误交给 rxJavaError 统一判断是否需要终止
                             */
                            rxJavaError(requestBean, e, new NetResultErrorException(baseJsonbean.getError_info(), baseJsonbean.getError_no()));
                        } else {
                            e.onNext(response);
                            rxJavaComplete(requestBean, e);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception exception) {
                        // Transport failures follow the same cache rule as business errors, so
                        // they may be dropped without reaching the subscriber.
                        rxJavaError(requestBean, e, exception);
                    }
                });
            }
            // onBackpressure 背压
        }, BackpressureStrategy.BUFFER).subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<JSONObject, T>() {
                    @Override
                    public T apply(JSONObject jsonObject) throws Exception {
                        Log.d("3-@@@@@请求回调 map 操作<T>: " + Thread.currentThread().getName());

                        // The JSON is parsed a second time, into the caller's type. When the
                        // result is a `BaseJsonbean`, the full JSON text is also kept in
                        // `resultStr`.
                        T t = JsonParseUtil.parseJsonToObject(jsonObject, type);
                        if (t instanceof BaseJsonbean) {
                            BaseJsonbean baseJsonbean = (BaseJsonbean) t;
                            baseJsonbean.setResultStr(jsonObject.toString());
                        }

                        return t;
                    }
                });
    }

    /**
     * Builds a plain `RequestBean`, not a `TKRequestBean`, so completion and errors for it depend
     * on `shouldCache()`.
     */
    public <T> Flowable<T> request(String urlName, HashMap<String, String> param, Class<T> type) {
        RequestBean requestBean = new RequestBean();
        requestBean.setParam(param);
        // A null or empty `urlName` here falls back to `getUrlName()` during subscription.
        requestBean.setUrlName(urlName);
        return request(requestBean, type);
    }

    /**
     * Same setup as `request`, but there is no `error_no` check and no mapping. Every response is
     * emitted as raw JSON, even one carrying a nonzero `error_no`.
     */
    @Override
    public Flowable<JSONObject> requestJsonObject(final RequestBean requestBean) {

        return Flowable.create(new FlowableOnSubscribe<JSONObject>() {

            @Override
            public void subscribe(final FlowableEmitter<JSONObject> e) throws Exception {
                //检测url是否设置
                if (requestBean.getProtocolType() == null) {
                    requestBean.setProtocolType(getRequestType());
                }
                if (TextUtils.isEmpty(requestBean.getUrlName())) {
                    if (TextUtils.isEmpty(getUrlName())) {
                        if (!e.isCancelled()) {
                            e.onError(new RuntimeException("没有指定请求地址"));
                        }
                        return;
                    } else {
                        requestBean.setUrlName(getUrlName());
                    }
                }
                if (!requestBean.isIgnoreNetRepeatReq()) {
                    requestBean.setIgnoreNetRepeatReq(isIgnoreNetRepeatReq());
                }
                if (requestBean instanceof SocketRequestBean) {
                    SocketRequestBean socketRequestBean = (SocketRequestBean) requestBean;
                    if (socketRequestBean.getQuotationPacketType() == null) {
                        if (getQuotationPacketType() == null) {
                            if (!e.isCancelled()) {
                                e.onError(new RuntimeException("没有指定行情的包类型"));
                            }
                            return;
                        } else {
                            socketRequestBean.setQuotationPacketType(getQuotationPacketType());
                        }
                    }
                }

                NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // No parsing happens here, so business-level errors reach the subscriber
                        // as ordinary items.
                        e.onNext(response);
                        rxJavaComplete(requestBean, e);
                    }

                    @Override
                    public void onErrorResponse(Exception exception) {
                        rxJavaError(requestBean, e, exception);
                    }
                });
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Result-list request: the business error check is the same as in `request`, and the map step
     * builds a `BaseResultBean` whose results are parsed into `type`.
     */
    @Override
    public <T> Flowable<BaseResultBean<T>> requestBaseResult(final RequestBean requestBean, final Class<T> type) {

        return Flowable.create(new FlowableOnSubscribe<JSONObject>() {

            @Override
            public void subscribe(final FlowableEmitter<JSONObject> e) throws Exception {
                //检测url是否设置
                if (requestBean.getProtocolType() == null) {
                    requestBean.setProtocolType(getRequestType());
                }
                if (TextUtils.isEmpty(requestBean.getUrlName())) {
                    if (TextUtils.isEmpty(getUrlName())) {
                        if (!e.isCancelled()) {
                            e.onError(new RuntimeException("没有指定请求地址"));
                        }
                        return;
                    } else {
                        requestBean.setUrlName(getUrlName());
                    }
                }
                if (!requestBean.isIgnoreNetRepeatReq()) {
                    requestBean.setIgnoreNetRepeatReq(isIgnoreNetRepeatReq());
                }
                if (requestBean instanceof SocketRequestBean) {
                    SocketRequestBean socketRequestBean = (SocketRequestBean) requestBean;
                    if (socketRequestBean.getQuotationPacketType() == null) {
                        if (getQuotationPacketType() == null) {
                            if (!e.isCancelled()) {
                                e.onError(new RuntimeException("没有指定行情的包类型"));
                            }
                            return;
                        } else {
                            socketRequestBean.setQuotationPacketType(getQuotationPacketType());
                        }
                    }
                }

                Log.d("1-@@@@@@发起网络请求: " + Thread.currentThread().getName());

                NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("2-@@@@@请求回调: " + Thread.currentThread().getName());

                        // A nonzero `error_no` stops the item before the map step, so a
                        // `BaseResultBean` handed to the subscriber can only carry `error_no` 0.
                        BaseJsonbean baseJsonbean = JsonParseUtil.parseJsonToObject(response, BaseJsonbean.class);
                        if (baseJsonbean.getError_no() != 0) {
                            rxJavaError(requestBean, e, new NetResultErrorException(baseJsonbean.getError_info(), baseJsonbean.getError_no()));
                        } else {
                            e.onNext(response);
                            rxJavaComplete(requestBean, e);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception exception) {
                        rxJavaError(requestBean, e, exception);
                    }
                });
            }
            // onBackpressure 背压
        }, BackpressureStrategy.BUFFER).subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<JSONObject, BaseResultBean<T>>() {
                    @Override
                    public BaseResultBean<T> apply(JSONObject jsonObject) throws Exception {
                        Log.d("3-@@@@@请求回调 map 操作:" + Thread.currentThread().getName());

                        // The JSON is parsed again here, to copy `error_info`, `error_no` and
                        // `dsName` into the result bean.
                        BaseJsonbean baseJsonbean = JsonParseUtil.parseJsonToObject(jsonObject, BaseJsonbean.class);
                        baseJsonbean.setResultStr(jsonObject.toString());

                        BaseResultBean<T> baseResultBean = new BaseResultBean<>();

                        baseResultBean.setError_info(baseJsonbean.getError_info());
                        baseResultBean.setError_no(baseJsonbean.getError_no());
                        baseResultBean.setDsName(baseJsonbean.getDsName());
                        try {
                            // `optJSONArray` returns null when "results" is missing or is not an
                            // array, and the results are then left unset. A list parse failure is
                            // caught, so the bean is still emitted, just without results.
                            JSONArray jsonArray = jsonObject.optJSONArray("results");
                            if (jsonArray != null) {
                                baseResultBean.setResults(JsonParseUtil.paseJsonToList(jsonArray.toString(), type));
                            }
                        } catch (Exception e) {

                        }

                        // The bean is returned even when results could not be parsed, so
                        // subscribers should expect results to be unset.
                        return baseResultBean;
                    }
                });
    }

    /**
     * 是否返回Flowable的onComplete
     */
    private void rxJavaComplete(RequestBean requestBean, FlowableEmitter<JSONObject> e) {
        // The stream is left open for cache-backed requests. A `TKRequestBean` with
        // `DataResource.CACHE` and `DISKANDUPDATE` or `MEMORYANDUPDATE` gets no `onComplete`,
        // while `CACHE` with any other cache type completes. A plain bean stays open when
        // `shouldCache()` is true.
        boolean isOnComplete = true;
        if (requestBean instanceof TKRequestBean) {
            TKRequestBean tkRequestBean = (TKRequestBean) requestBean;
            if (tkRequestBean.getDataResource() == DataResource.CACHE && (tkRequestBean.getCacheType() == CacheType.DISKANDUPDATE
                    || tkRequestBean.getCacheType() == CacheType.MEMORYANDUPDATE)) {
                isOnComplete = false;
            } else {
                isOnComplete = true;
            }
        } else {
            if (requestBean.shouldCache()) {
                isOnComplete = false;
            } else {
                isOnComplete = true;
            }
        }
        if (isOnComplete) {
            // After this the emitter ignores further items, so any later callback for a completed
            // request is lost.
            e.onComplete();
        }
    }

    /**
     * 是否返回Flowable的onError
     */
    private void rxJavaError(RequestBean requestBean, FlowableEmitter<JSONObject> e, Throwable throwable) {
        // Uses the same rule as `rxJavaComplete`. For cache-backed requests the error is
        // suppressed, and the subscriber sees neither an item nor a failure for that callback.
        boolean isOnError = true;
        if (requestBean instanceof TKRequestBean) {
            TKRequestBean tkRequestBean = (TKRequestBean) requestBean;
            if (tkRequestBean.getDataResource() == DataResource.CACHE && (tkRequestBean.getCacheType() == CacheType.DISKANDUPDATE
                    || tkRequestBean.getCacheType() == CacheType.MEMORYANDUPDATE)) {
                isOnError = false;
            } else {
                isOnError = true;
            }
        } else {
            if (requestBean.shouldCache()) {
                isOnError = false;
            } else {
                isOnError = true;
            }
        }
        if (isOnError) {
            // The cancellation check avoids signalling an error to a subscriber that has already
            // disposed.
            if (!e.isCancelled()) {
                e.onError(throwable);
            }
        }
    }

    /**
     * 配置网络层工厂默认的UrlName,不用每次都指定
     */
    public String getUrlName() {
        // With this empty default, every request must name its own url; otherwise subscription
        // fails with the missing-address error. A subclass can override it to supply a shared url.
        return "";
    }

    /**
     * Default applied to beans that did not set the repeat flag to `true` themselves.
     */
    public boolean isIgnoreNetRepeatReq() {
        return false;
    }
}

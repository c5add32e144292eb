package com.jalvirex.android.rxandmvplib.event;

import android.text.TextUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.concurrent.ConcurrentHashMap;

/**
 * describe RxJava 2 EventBus 实现
 */
public class RxBus {

    private ConcurrentHashMap<Class, Object> mConcurrentHashMap = new ConcurrentHashMap<>();

    /**
     * The methods of the Subject and FlowableProcessor classes are not thread-safe by design in order to comply with the RxJava specification.
     * Use the .toSerialized() method to ensure that the subject is safe to call from multiple threads simultaneously.
     */
    private final FlowableProcessor<Object> mBus;

    private RxBus() {
        // Serialized so that post() may be called from several threads at once; a raw
        // PublishProcessor would break the one-at-a-time onNext rule.
        mBus = PublishProcessor.create().toSerialized();
    }

    // 单例 RxBus
    private static class Holder {
        private final static RxBus BUS = new RxBus();
    }

    public static RxBus get() {
        return Holder.BUS;
    }

    /*  发送事件
     *
     * */
    public void post(Object object) {
        mBus.onNext(object);
    }

    /**
     * 返回特定类型的 Flowable
     *
     */
    public <T> Flowable<T> toFlowable(Class<T> type) {
        return mBus.ofType(type);
    }


    /**
     * 返回Bus 上游 Flowable
     *
     */
    public Flowable<Object> toFlowable() {
        return mBus;
    }

    /**
     * Returns true if this PublishProcessor has observers.
     * @return true if this PublishProcessor has observers
     */
    public boolean hasSubscribers() {
        return mBus.hasSubscribers();
    }

    // ============== 粘性事件 =================

    /**
     * 添加粘性事件
     */
    public void postStick(Object stickEvent) {
        Class stickClass = stickEvent.getClass();
        // Only the first sticky event of each class is kept; a later one of the same class is
        // still posted live but does not replace the stored one until removeStickEvent clears it.
        if (mConcurrentHashMap.get(stickClass) == null) {
            mConcurrentHashMap.put(stickClass, stickEvent);
        }
        post(stickEvent);
    }

    /**
     * 获取到Flowable
     * 注意：使用此函数需要手动清除堆积的粘性事件，使用 removeStickEvent 或者 removeAllStickEvent
     */
    public <T> Flowable<T> toFlowableStick(final Class<T> type) {
        // The stored event is looked up once, at this call, so a sticky event posted after
        // toFlowableStick returns reaches the subscriber only through the live bus.
        final Object stickEvent = mConcurrentHashMap.get(type);
        if (null != stickEvent) {
            // Each subscriber gets the stored event replayed once, merged with live events of the
            // same type; the replay source never completes, so the merged stream ends only on
            // cancel.
            return mBus.ofType(type).mergeWith(Flowable.create(new FlowableOnSubscribe<T>() {
                @Override
                public void subscribe(FlowableEmitter<T> emitter) throws Exception {
                    emitter.onNext(type.cast(stickEvent));
                }
            }, BackpressureStrategy.BUFFER));
        } else {
            return mBus.ofType(type);
        }
    }


    /**
     * 销毁发送的粘性事件
     *
     * 调用时机：需要发送粘性事件的Activity、Fragment销毁时，调用此函数
     *
     * Activity 调用方式在 onDestroy 方法中调用， Fragment 调用方式在 onDestroyView 方法中调用
     */
    public <T> void destroyStick(final Class<T> type) {
        removeStickEvent(type);
    }

    public <T> void removeStickEvent(Class<T> type) {
        mConcurrentHashMap.remove(type);
    }

    public void removeAllStickEvent() {
        mConcurrentHashMap.clear();
    }

    /**
     * Joins the keys as "eventKey:midKey", e.g. "login" and "2" give "login:2"; an empty or null
     * midKey gives eventKey alone.
     */
    private String buildEventKey(String eventKey, String midKey) {
        StringBuilder sb = new StringBuilder();
        sb.append(eventKey);
        if (!TextUtils.isEmpty(midKey)) {
            sb.append(":");
            sb.append(midKey);
        }
        return sb.toString();
    }
}

package com.jalvirex.framework.support.bus;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The process-wide Rx bus under TkBus. A sticky event is also kept (the last one of each event
 * number) and replayed to each later sticky subscriber.
 */
class RxBusHelper {

    private static final RxBusHelper INSTANCE = new RxBusHelper();

    private final Subject<TkBusEvent> mBus = PublishSubject.<TkBusEvent>create().toSerialized();
    private final Map<String, TkBusEvent> mStickyEvents = new ConcurrentHashMap<>();

    static RxBusHelper get() {
        return INSTANCE;
    }

    void post(TkBusEvent event) {
        mBus.onNext(event);
    }

    void postSticky(TkBusEvent event) {
        if (event.getEventNo() != null) {
            mStickyEvents.put(event.getEventNo(), event);
        }
        mBus.onNext(event);
    }

    Observable<TkBusEvent> toObservable() {
        return mBus;
    }

    Observable<TkBusEvent> toObservableSticky() {
        return Observable.fromIterable(new ArrayList<>(mStickyEvents.values())).concatWith(mBus);
    }
}

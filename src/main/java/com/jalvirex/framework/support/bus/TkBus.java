/*
 * Posts TkBusEvent objects and gives callers Observables that emit only events whose number
 * matches one of the requested numbers. While hasEventBusLibs is false, both posting and
 * subscribing go through RxBusHelper. When it is true, posting does nothing here and subscriptions
 * are fed instead through listeners placed in EventBusHelper. Every public toObservable variant
 * funnels into the private toObservable(boolean, String...), which picks the source and wraps it
 * in getOnNextObservable. There, events are tagged with the bus type and filtered on an io thread,
 * then delivered on the Android main thread.
 */
package com.jalvirex.framework.support.bus;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class TkBus {
    /**
     * get() builds a new TkBus on each call, so each instance carries its own TkDisposable.
     */
    TkDisposable mTkDisposable=new TkDisposable();

    /**
     * Never assigned in this class; at its default false, every path uses RxBusHelper.
     */
    static boolean hasEventBusLibs ;

    private TkBus() {

    }

    public static TkBus get() {
        return new TkBus();
    }

    public static void post(String eventNo,Object obj){
        postBus(false,new TkBusEvent(eventNo,obj));
    }
    public static void postSticky(TkBusEvent tkBusEvent) {
        postBus(true, tkBusEvent);
    }

    /**
     * Only the false case of hasEventBusLibs has a branch, so with it true the event goes nowhere
     * from here.
     */
    private static void postBus(boolean sticky, TkBusEvent event) {
        if (!hasEventBusLibs) {
            if (sticky) {
                RxBusHelper.get().postSticky(event);
            } else {
                RxBusHelper.get().post(event);
            }
        }
    }

    /**
     *
     * @param eventNo 监听的指令
     * @return
     */
    public Observable<TkBusEvent> toObservable(String eventNo) {
        return toObservable(
                false,
                new String[]{eventNo}
        );
    }

    /**
     * 可监听多条指令
     * @param eventNo 监听的指令
     * @return
     */
    public Observable<TkBusEvent> toObservable(String... eventNo) {
        return toObservable(
                false,
                eventNo
        );
    }
    /**
     *
     * @param eventNo 监听的指令
     * @return
     */
    public Observable<TkBusEvent> toObservableSticky(String eventNo) {
        return toObservable(
                true,
                new String[]{eventNo}
        );
    }

    /**
     * 可监听多条指令
     * @param eventNo 监听的指令
     * @return
     */
    public Observable<TkBusEvent> toObservableSticky(String... eventNo) {
        return toObservable(
                true,
                eventNo
        );
    }
    /**
     * 触发监听
     * @param isStickyEvent
     * @param eventNo
     * @return
     */
    private Observable<TkBusEvent> toObservable(final boolean isStickyEvent, final String... eventNo) {
        // A null or empty list of numbers gives an Observable that completes at once without
        // emitting anything.
        if (eventNo==null||eventNo.length<=0){
            return getNullObservable();
        }
        if (!hasEventBusLibs) {
            return getOnNextObservable("RxBus",eventNo,isStickyEvent ? RxBusHelper.get().toObservableSticky() : RxBusHelper.get().toObservable());
        } else {
            // Each subscription places a new listener in EventBusHelper's single slot of the
            // matching kind, replacing whatever listener an earlier subscription put there.
            return getOnNextObservable("EventBus", eventNo, Observable.create(new ObservableOnSubscribe<TkBusEvent>() {
                @Override
                public void subscribe(final ObservableEmitter<TkBusEvent> subscriber) throws Exception {
                    if (isStickyEvent) {
                            EventBusHelper.get().registerSticky(new EventBusHelper.OnEventBusListener() {
                                @Override
                                public void onMessageEvent(TkBusEvent messageEvent) {
                                    subscriber.onNext(messageEvent);
                                }
                            });

                    } else {
                        EventBusHelper.get().register(new EventBusHelper.OnEventBusListener() {
                            @Override
                            public void onMessageEvent(TkBusEvent messageEvent) {
                                subscriber.onNext(messageEvent);
                            }
                        });
                    }
                }
            }));
        }

    }

    /**
     * In RxJava 2, map may not return null, so a non-matching event is swapped for an empty
     * TkBusEvent. The flatMap below then turns any event with an empty number into an inner
     * Observable that only completes, so subscribers receive only the matches.
     */
    private Observable<TkBusEvent> getOnNextObservable(final String busType, final String[] eventNo, Observable<TkBusEvent> observable) {
        return observable
                .observeOn(Schedulers.io())  // 在io线程中过滤不监听的指令
                .map(new Function<TkBusEvent, TkBusEvent>() {
                    @Override
                    public TkBusEvent apply(TkBusEvent event) throws Exception {
                        // The bus type is written onto the received event object itself, before
                        // filtering.
                        event.setBusType(busType);

                        // An event with a null or empty number is never matched, even if an empty
                        // string was among the requested numbers.
                        if (TextUtils.isEmpty(event.getEventNo())) {
                            return new TkBusEvent();
                        }
                        boolean hasEvent = false;
                        // Scans every requested number. For example, with numbers {"A","B"} and
                        // event number "B", hasEvent turns true at index 1 and the event passes on
                        // unchanged.
                        for (int i = 0; i < eventNo.length; i++) {
                            if (event.getEventNo().equals(eventNo[i])) {
                                hasEvent = true;
                            }
                        }
                        return hasEvent ? event : new TkBusEvent();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<TkBusEvent, ObservableSource<TkBusEvent>>() {
                    @Override
                    public ObservableSource<TkBusEvent> apply(final TkBusEvent event) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<TkBusEvent>() {
                            @Override
                            public void subscribe(ObservableEmitter<TkBusEvent> subscriber) throws Exception {
                                // Empty-numbered placeholders from the map step end here without
                                // emitting, so only real matches reach the subscriber.
                                if (!TextUtils.isEmpty(event.getEventNo())) {
                                    subscriber.onNext(event);
                                    subscriber.onComplete();
                                } else {
                                    subscriber.onComplete();
                                }
                            }
                        });
                    }
                });

    }

    private Observable<TkBusEvent> getNullObservable() {
        return Observable.create(new ObservableOnSubscribe<TkBusEvent>() {
            @Override
            public void subscribe(ObservableEmitter<TkBusEvent> subscriber) throws Exception {
                subscriber.onComplete();
            }
        });
    }
}

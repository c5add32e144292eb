package com.jalvirex.framework.support.bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvirex.android.rxandmvplib.event.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.functions.Consumer;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

    @Test
    public void postsReachTheirSubscribers() throws Exception {
        final List<TkBusEvent> got = new ArrayList<>();
        TkBus.get().toObservable("1001", "1002").subscribe(new Consumer<TkBusEvent>() {
            @Override
            public void accept(TkBusEvent e) {
                got.add(e);
            }
        });
        TkBus.post("9999", "other");
        TkBus.post("1002", "payload");
        TkBus.postSticky(new TkBusEvent("2001", "kept"));
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        assertEquals("payload", got.get(0).getObj());
        assertEquals("RxBus", got.get(0).getBusType());

        final List<TkBusEvent> sticky = new ArrayList<>();
        TkBus.get().toObservableSticky("2001").subscribe(new Consumer<TkBusEvent>() {
            @Override
            public void accept(TkBusEvent e) {
                sticky.add(e);
            }
        });
        for (int i = 0; i < 100 && sticky.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("kept", sticky.get(0).getObj());

        final List<Object> rx = new ArrayList<>();
        RxBus.get().toFlowable(String.class).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                rx.add(s);
            }
        });
        RxBus.get().post(1);
        RxBus.get().post("hello");
        assertEquals("[hello]", rx.toString());

        EventBusHelper helper = EventBusHelper.get();
        final List<TkBusEvent> eb = new ArrayList<>();
        helper.register(new EventBusHelper.OnEventBusListener() {
            @Override
            public void onMessageEvent(TkBusEvent e) {
                eb.add(e);
            }
        });
        helper.onMessageEventAsyncThread(new TkBusEvent("3001", null));
        assertEquals("3001", eb.get(0).getEventNo());

        // On the event-bus path a subscriber gets what the shared helper receives.
        final List<TkBusEvent> viaEventBus = new ArrayList<>();
        TkBus.hasEventBusLibs = true;
        TkBus.get().toObservable("3002").subscribe(new Consumer<TkBusEvent>() {
            @Override
            public void accept(TkBusEvent e) {
                viaEventBus.add(e);
            }
        });
        TkBus.hasEventBusLibs = false;
        EventBusHelper.get().onMessageEventAsyncThread(new TkBusEvent("3002", "sent"));
        for (int i = 0; i < 100 && viaEventBus.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("EventBus", viaEventBus.get(0).getBusType());
    }
}

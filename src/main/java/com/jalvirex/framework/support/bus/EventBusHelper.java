/*
 * Holds one listener slot for ordinary events and one for sticky events on a single shared
 * instance. TkBus fills a slot when a subscriber subscribes, and the two
 * onMessageEvent...AsyncThread methods forward each event to whichever listener sits in the
 * matching slot. An event is dropped when that slot is empty. A new registration overwrites the
 * slot rather than adding to it, so only the latest listener of each kind receives events.
 */
package com.jalvirex.framework.support.bus;

class EventBusHelper {

    private static final EventBusHelper INSTANCE = new EventBusHelper();

    private OnEventBusListener eventBusListener;
    private OnEventBusListener eventBusStickyListener;


    /**
     * Returns the one helper of the process, so the listeners that TkBus registers get its events.
     */
    public static EventBusHelper get() {
        return INSTANCE;
    }

    void register(OnEventBusListener eventBusListener) {
        register(false, eventBusListener);
    }

    void registerSticky(OnEventBusListener eventBusSticky) {
        register(true, eventBusSticky);
    }


    /**
     * The sticky flag picks which of the two slots is overwritten, and the previous listener in it
     * is discarded.
     */
    void register(boolean isSticky, OnEventBusListener eventBusStickyListener) {
        if (isSticky) {
            this.eventBusStickyListener = eventBusStickyListener;
        } else {
            this.eventBusListener = eventBusStickyListener;
        }

    }

    /**
     * Clears only the ordinary slot; the sticky listener stays registered.
     */
    void unRegister() {
        eventBusListener = null;
    }


    /**
     * Prints the event number and current listener, then forwards the event only if an ordinary
     * listener is set.
     */
    public void onMessageEventAsyncThread(TkBusEvent messageEvent) {
        System.out.println("EventBus黏性事件调试-普通事件 messageEvent:" + messageEvent.getEventNo() + "," + "eventBusListener:" + eventBusListener);
        if (eventBusListener != null) {
            eventBusListener.onMessageEvent(messageEvent);
        }
    }


    public void onMessageEventStickyAsyncThread(TkBusEvent messageEvent) {
        System.out.println("EventBus黏性事件调试-黏性事件 messageEvent:" + messageEvent.getEventNo() + "," + "eventBusStickyListener:" + eventBusStickyListener);
        if (eventBusStickyListener != null) {
            eventBusStickyListener.onMessageEvent(messageEvent);
        }
    }

    interface OnEventBusListener {
        void onMessageEvent(TkBusEvent messageEvent);
    }
}

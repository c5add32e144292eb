package com.jalvirex.framework.support.bus;

/**
 * An event on TkBus: its number, the object it carries, and the bus it came through.
 */
public class TkBusEvent {

    private String eventNo;
    private Object obj;
    private String busType;

    public TkBusEvent() {
    }

    public TkBusEvent(String eventNo, Object obj) {
        this.eventNo = eventNo;
        this.obj = obj;
    }

    public String getEventNo() {
        return eventNo;
    }

    public Object getObj() {
        return obj;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }
}

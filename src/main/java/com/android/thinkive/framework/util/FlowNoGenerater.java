package com.android.thinkive.framework.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Flow numbers: rising from 1, unique within the process; they tie an answer to its request.
 */
public class FlowNoGenerater {

    private static final FlowNoGenerater INSTANCE = new FlowNoGenerater();

    private final AtomicInteger mFlowNo = new AtomicInteger();

    public static FlowNoGenerater getInstance() {
        return INSTANCE;
    }

    public int generaterFlowNo() {
        return mFlowNo.incrementAndGet();
    }
}

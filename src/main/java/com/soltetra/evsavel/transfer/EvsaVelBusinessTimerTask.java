/*
 * Tracks pending requests against a deadline on one background thread that checks the queue once
 * per second. Callers enqueue nodes with addNode and report outcomes by flag with notifyResult,
 * which writes to a map that the polling thread reads; both sides lock on that map. Each tick
 * looks only at the head node. If its flag was reported true before its deadline, the node is
 * removed and its onResultEvent gets true. Once the deadline passes, it is removed and gets the
 * recorded value, or false if none was recorded.
 */
package com.soltetra.evsavel.transfer;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class EvsaVelBusinessTimerTask {
    private boolean isWorking = false;
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private LinkedBlockingQueue<Node> msgQueue = new LinkedBlockingQueue<>();
    /**
     * Entries are never removed here, so a flag stays in the map once it has been reported.
     */
    private HashMap<String, Boolean> mHashMap = new HashMap<>();
    private String mflag;
    private Boolean mIsSuccess;
    private long nowTime;

    /**
     * A later report for the same flag overwrites the earlier one. Reporting false does not end
     * the wait: the node still waits for its deadline and then gets false.
     */
    public void notifyResult(String flag, Boolean IsSuccess) {
        this.mIsSuccess = IsSuccess;
        this.mflag = flag;
        synchronized (mHashMap) {
            mHashMap.put(flag, IsSuccess);
        }
    }

    /**
     * sendTime is in epoch milliseconds and timeStamp is the allowed wait in seconds. The event
     * field is not read by this class.
     */
    public static class Node {
        long sendTime;       //发起请求的时间
        String flag;
        int timeStamp; // 事件延时，秒为单位
        HashMap<String, BusinessTransferCallBack> event;
        ResultEvent onResultEvent;
    }

    /**
     * 一个回调接口，用于执行时间到时
     */
    public interface ResultEvent {
        void handlerMethod(Boolean mflag);
    }

    public void addNode(Node object) {
        msgQueue.add(object);
    }

    /**
     * The isWorking guard keeps a second call from submitting a second polling loop.
     */
    public void startup() { // 在一个单独的线程中持续检查队列
        if (!isWorking) {
            isWorking = true;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    while (isWorking) {
                        try {
                            // Because of this one-second sleep, a reported success and an expired
                            // deadline are each noticed up to about a second late.
                            Thread.sleep(1000);
                            // peek leaves the node in the queue, and nodes behind the head wait
                            // until it leaves.
                            Node node = msgQueue.peek();
                            nowTime = System.currentTimeMillis();
                            if (node != null) {
                                Boolean isSuccess = false;
                                synchronized (mHashMap) {
                                    if (mHashMap.containsKey(node.flag)) {
                                        isSuccess = mHashMap.get(node.flag);
                                    }
                                }
                                // Example: with timeStamp 10, an elapsed time of 9500 ms is under
                                // 10000, so the node keeps waiting unless it has succeeded; at
                                // 10200 ms it falls through to the timeout path.
                                if ((nowTime - node.sendTime) < node.timeStamp * 1000) {
                                    if (isSuccess) {
                                        // The node is removed before the handler runs, so a
                                        // handler that throws does not leave the node at the head.
                                        msgQueue.remove(node);
                                        node.onResultEvent.handlerMethod(isSuccess);
                                    }
                                    continue;
                                }
                                msgQueue.remove(node);
                                node.onResultEvent.handlerMethod(isSuccess);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    /**
     * Pending nodes are dropped without calling their handlers. executorService.shutdown does not
     * interrupt the loop; it ends after its current sleep, once it sees isWorking is false.
     */
    public void shutdown() { // 关闭线程，释放资源
        isWorking = false;
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
        if (msgQueue != null) {
            msgQueue.clear();
            msgQueue = null;
        }
    }
}

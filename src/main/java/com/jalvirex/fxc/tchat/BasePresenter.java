package com.jalvirex.fxc.tchat;

/**
 * A presenter of the video screens: start() subscribes it to the SDK's events, stop() ends that.
 */
public interface BasePresenter {
    void start();

    void stop();
}

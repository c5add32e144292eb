package com.jalvirex.framework.support.bus;

/**
 * Held by each TkBus; the subscriptions made through it are the caller's to dispose.
 */
public class TkDisposable {
}

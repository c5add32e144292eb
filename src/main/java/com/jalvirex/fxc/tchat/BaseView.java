package com.jalvirex.fxc.tchat;

/**
 * A video screen that is handed its presenter.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}

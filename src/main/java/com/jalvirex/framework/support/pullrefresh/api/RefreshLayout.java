package com.jalvirex.framework.support.pullrefresh.api;

/**
 * A layout whose content the user pulls down to refresh it.
 */
public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    /**
     * Ends the refresh after {@code delayed} ms.
     */
    RefreshLayout finishRefresh(int delayed, boolean success);
}

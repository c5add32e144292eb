package com.jalvirex.framework.support.network;

import com.android.thinkive.framework.network.CacheType;
import com.android.thinkive.framework.network.RequestBean;

/**
 * A request that also says where its data comes from and how the cache is refreshed.
 */
public class TKRequestBean extends RequestBean {

    private DataResource dataResource = DataResource.NETWORK;
    private CacheType cacheType;

    public DataResource getDataResource() {
        return dataResource;
    }

    public void setDataResource(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    public CacheType getCacheType() {
        return cacheType;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }
}

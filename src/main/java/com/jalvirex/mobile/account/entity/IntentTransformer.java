package com.jalvirex.mobile.account.entity;

import com.android.thinkive.framework.compatible.Parameter;

/**
 * The page's parameters for the old line's photo screens (the open-base transformer), which they
 * turn into the upload's request parameters.
 */
public class IntentTransformer extends com.jalvirex.fxc.open.base.IntentTransformer {

    /**
     * client_id, img_type (the current image type), url and the page's extParams (jsessionid,
     * clientinfo, ...); a new Parameter each call, so callers may add to it.
     */
    public Parameter createParameter() {
        Parameter param = new Parameter();
        param.addParameter("client_id", getClientId());
        param.addParameter("img_type", getCurrentImageType());
        param.addParameter("url", getUrl());
        param.addFromMap(getExtParams());
        return param;
    }
}

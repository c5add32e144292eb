package com.jalvirex.fxc.open.base.common;

/**
 * Names shared by the account module's page, its handlers and its native screens.
 */
public class BaseConstant {

    /** The extra that carries a screen's IntentTransformer. */
    public static final String INTENT_TRANS_PARAMS = "intent_trans_params";

    /** The account page's module name (the default target of results such as 60051). */
    public static final String OPEN_MODEL_NAME = "open";

    /** The second name the account page registers under. */
    public static final String YGT_MODEL_NAME = "ygt";
}

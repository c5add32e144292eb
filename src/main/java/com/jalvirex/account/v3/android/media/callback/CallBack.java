/*
 * Declares three callback shapes: a varargs handler, a scheduler variant taking a MessageAction,
 * and a message variant taking a context, integer code and Bundle.
 */
package com.jalvirex.account.v3.android.media.callback;

import android.content.Context;
import android.os.Bundle;

import com.android.thinkive.framework.compatible.MessageAction;

public interface CallBack {

    void handler(Object... objects);

    interface SchedulerCallBack {
        void handler(MessageAction messageAction);
    }

    interface MessageCallBack {
        void handler(Context context, int what,Bundle data);
    }

}

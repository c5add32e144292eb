/*
 * Sends clicks on the view registered under id 7974913 to this controller; each click cancels the
 * queue with abnormal_exit "0" and closes the activity.
 */
package com.jalvirex.fxc.evsavel.v3.activities;

import android.view.View;

import com.android.thinkive.framework.compatible.ListenerControllerAdapter;
import com.jalvirex.fxc.evsavel.v3.cache.DataCache;
import com.jalvirex.fxc.evsavel.v3.cache.MemberCache;

/**
 * 申请视频Controller
 */
public class ApplyVideoControllerNew extends ListenerControllerAdapter implements View.OnClickListener
{

    private MemberCache mCache;
    private ApplyVideoActivityNew mActivity;

    public ApplyVideoControllerNew()
    {
        mCache = DataCache.getInstance().getCache();
    }

    @Override
    public void register(int id, View view)
    {
        switch (id)
        {
            // 申请视频按钮的监听注册编号
            case 7974913:
                view.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // The cast requires that the controller's context is an ApplyVideoActivityNew.
        mActivity = (ApplyVideoActivityNew) getContext();
        mActivity.cancelQueueRequest("0");
        mActivity.finish();
    }
}

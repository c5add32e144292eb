/*
 * Makes this controller the click listener for views registered under one layout id. A click then
 * casts the controller's context to the activity type and keeps it in mActivity.
 */
package com.jalvirex.mobile.video.controller;

import android.view.View;

import com.jalvirex.adf.base.BaseController;
import com.jalvirex.adf.core.cache.AdfCore;
import com.jalvirex.adf.core.cache.CacheManager;
import com.jalvirex.adf.ui.OpenAcBaseActivity;

public class ControllerTemplate extends BaseController implements View.OnClickListener{
	private CacheManager        mCache = AdfCore.getInstance().getCache();
	@SuppressWarnings("unused")
	private OpenAcBaseActivity  mActivity;
	
	public void register(int layoutId, View parentView) {
		switch (layoutId) {
			case 7974913:
				parentView.setOnClickListener(this);
				break;
			// Other layout ids get no listener.
			default:
			break;
		}
	}
	public void onClick(View v) {
		mActivity = (OpenAcBaseActivity)getContext();
		v.getId();
	}
}

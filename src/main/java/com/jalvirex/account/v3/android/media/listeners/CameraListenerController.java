/*
 * Click-listener controller that attaches itself only to a view registered with id 7974913; its
 * click handler is empty.
 */
package com.jalvirex.account.v3.android.media.listeners;

import android.view.View;

import com.android.thinkive.framework.compatible.ListenerControllerAdapter;

public class CameraListenerController extends ListenerControllerAdapter
		implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

	@Override
	public void register(int id, View v) {
		if (id == 7974913) {
			v.setOnClickListener(this);
		}
	}
}

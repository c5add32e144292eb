/*
 * Wraps a Toast whose view comes from a custom layout. makeText builds it using the context held
 * by JalvirexInitializer, and show displays it at a chosen gravity.
 */
package com.android.thinkive.framework.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;

public class TkToast {

	/**
	 * Must be set, by makeText or setToast, before show is called.
	 */
	private Toast mToast;

	public Toast getToast() {
		return mToast;
	}

	public void setToast(Toast toast) {
		mToast = toast;
	}

	public void show() {
		show(Gravity.BOTTOM);
	}

	/**
	 * Bottom placement is lifted 100 px from the edge; any other gravity uses no offset.
	 */
	public void show(int gravity) {
		if (Gravity.BOTTOM == gravity) {
			mToast.setGravity(gravity, 0, 100);
		}
		else {
			mToast.setGravity(gravity, 0, 0);
		}
		mToast.show();
	}

	public static TkToast makeText(CharSequence text, int duration) {
		TkToast tkToast = new TkToast();
		Toast toast = new Toast(JalvirexInitializer.getInstance().getContext());
		View toastView = LayoutInflater.from(JalvirexInitializer.getInstance().getContext()).inflate(R.layout.tk_framework_toast_view, null);
		TextView toastTextView = ((TextView) toastView.findViewById(R.id.base_toast_text));
		toastTextView.setText(text);
		toast.setView(toastView);
		toast.setDuration(duration);
		tkToast.setToast(toast);
		return tkToast;
	}
}

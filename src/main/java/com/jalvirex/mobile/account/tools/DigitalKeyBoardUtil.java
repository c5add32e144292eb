package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.jalvirex.adf.core.state.KeyboardState;
import com.jalvirex.adf.tools.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom digit keypad shown in a window; every key press reports the whole current input to the
 * web page.
 */
public class DigitalKeyBoardUtil implements View.OnClickListener {

	private View mKeyBoard;
	private StringBuilder mInputBuider;
	private int mMaxLength = 6;
	private WindowManager mWManager;
	private Context mContext;

	public DigitalKeyBoardUtil(Context context, WindowManager wManager,
			View keyBoard, int maxLength, String input) {
		this.mWManager = wManager;
		this.mMaxLength = maxLength;
		this.mKeyBoard = keyBoard;
		// The builder is preset with the given text, which is not cut down to maxLength; digit
		// keys only append while the length is below the limit.
		this.mInputBuider = new StringBuilder(mMaxLength);
		mInputBuider.append(input);
		this.mContext = context;
	}

	public void init() {
		// Call this once after construction, or no key responds.
		setListener(mKeyBoard);
	}

	private void setListener(View keyBoard) {
		// Ids are looked up by name at runtime, so the keypad layout must define all twelve of
		// these ids.
		int digital_number_zero = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_0");
		int digital_number_one = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_1");
		int digital_number_tw0 = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_2");
		int digital_number_three = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_3");
		int digital_number_four = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_4");
		int digital_number_five = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_5");
		int digital_number_six = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_6");
		int digital_number_seven = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_7");
		int digital_number_eight = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_8");
		int digital_number_nine = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_9");
		int digital_del = CommonUtils.getResourceId(mContext, "id",
				"ibtn_digital_del");
		int digital_done = CommonUtils.getResourceId(mContext, "id",
				"ibtn_digital_done");

		View btn0 = keyBoard.findViewById(digital_number_zero);
		View btn1 = keyBoard.findViewById(digital_number_one);
		View btn2 = keyBoard.findViewById(digital_number_tw0);
		View btn3 = keyBoard.findViewById(digital_number_three);
		View btn4 = keyBoard.findViewById(digital_number_four);
		View btn5 = keyBoard.findViewById(digital_number_five);
		View btn6 = keyBoard.findViewById(digital_number_six);
		View btn7 = keyBoard.findViewById(digital_number_seven);
		View btn8 = keyBoard.findViewById(digital_number_eight);
		View btn9 = keyBoard.findViewById(digital_number_nine);
		View btnDel = keyBoard.findViewById(digital_del);
		View btnDone = keyBoard.findViewById(digital_done);

		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		// Ids are resolved again on each click, since resource ids from getResourceId are not
		// compile-time constants and cannot be used in a switch.
		int digital_number_zero = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_0");
		int digital_number_one = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_1");
		int digital_number_tw0 = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_2");
		int digital_number_three = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_3");
		int digital_number_four = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_4");
		int digital_number_five = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_5");
		int digital_number_six = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_6");
		int digital_number_seven = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_7");
		int digital_number_eight = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_8");
		int digital_number_nine = CommonUtils.getResourceId(mContext, "id",
				"btn_digital_9");
		int digital_del = CommonUtils.getResourceId(mContext, "id",
				"ibtn_digital_del");
		int digital_done = CommonUtils.getResourceId(mContext, "id",
				"ibtn_digital_done");
		// Each digit is appended only while the input is shorter than mMaxLength; with a limit of
		// 6 the seventh press does nothing.
		if (clickId == digital_number_zero) {
			if (mInputBuider.length() < mMaxLength) {
				mInputBuider.append("0");
			}
		} else if (clickId == digital_number_one) {
			if (mInputBuider.length() < mMaxLength) {
				mInputBuider.append("1");
			}
		} else if (clickId == digital_number_tw0) {
			if (mInputBuider.length() < mMaxLength) {
				mInputBuider.append("2");
			}
		} else if (clickId == digital_number_three) {
			if (mInputBuider.length() < mMaxLength) {
				mInputBuider.append("3");
			}
		} else if (clickId == digital_number_four) {
			if (mInputBuider.length() < mMaxLength) {
				mInputBuider.append("4");
			}
		} else if (clickId == digital_number_five) {
			if (mInputBuider.length() < mMaxLength) {
				mInputBuider.append("5");
			}
		} else if (clickId == digital_number_six) {
			if (mInputBuider.length() < mMaxLength) {
				mInputBuider.append("6");
			}
		} else if (clickId == digital_number_seven) {
			if (mInputBuider.length() < mMaxLength) {
				mInputBuider.append("7");
			}
		} else if (clickId == digital_number_eight) {
			if (mInputBuider.length() < mMaxLength) {
				mInputBuider.append("8");
			}
		} else if (clickId == digital_number_nine) {
			if (mInputBuider.length() < mMaxLength) {
				mInputBuider.append("9");
			}
		} else if (clickId == digital_del) {
			// Delete on empty input leaves it unchanged.
			if (mInputBuider.length() > 0) {
				mInputBuider.deleteCharAt(mInputBuider.length() - 1);
			}

		} else if (clickId == digital_done) {
			// 完成动作
			try{
				// Done removes the keypad window and clears the showing flag before notifying the
				// page; removal fails if the view is no longer attached, so errors are caught.
				mWManager.removeView(mKeyBoard);
				KeyboardState.showing = false;
				CommonUtils.sendToWeb(mContext, "open", 60063, null);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		// Runs after every key, including done and ignored presses, so the page always gets the
		// latest text.
		updateInput();
	}

	private void updateInput() {
		String text = mInputBuider.toString().trim();
		JSONObject data = new JSONObject();
		try {
			data.put("content", text);
			// The input is tagged with the element name held in KeyboardState so the page knows
			// which field to fill.
			data.put("eleName", KeyboardState.eleName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CommonUtils.sendToWeb(mContext, "open", 60062, data);
	}

}

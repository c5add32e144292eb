/*
 * Collects a handwritten signature on a SignaturePad and returns it as a base64 data URI through
 * the inherited callback result. onCreate lets non-empty showInfo and mainColor extras replace the
 * defaults, then tints the complete and clear controls. initMainColor dereferences mComplete and
 * mClear, so it depends on findViews having run inside super.onCreate. Tapping complete with
 * strokes on the pad sends a JSON object and finishes the activity. Going back, through the system
 * or the back view, sends a null result instead.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.account.v4.android.widget.signaturepad.SignaturePad;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.mobile.account.R;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TKPureSignatureActivity extends OpenAcBaseActivity {
	private SignaturePad mSignaturePad;
	private Button mComplete;
	private ImageView mClear;
	private TextView mTvShowInfo;

	/**
	 * The default prompt is HTML, which Html.fromHtml in initViews renders, so the font tag shows
	 * as colored text rather than markup.
	 */
	private String showInfo = "请在下列空白区域，使用<font color=\"#000000\">正楷</font>，签署你的姓名";
	/**
	 * The default tint for both the complete button background and the clear icon, used unless a
	 * non-empty mainColor extra is given.
	 */
	private String mainColor = "#2772FE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String showInfo2 = getIntent().getStringExtra("showInfo");
		if (!TextUtils.isEmpty(showInfo2)) {
			showInfo = showInfo2;
		}
		String mainColor2 = getIntent().getStringExtra("mainColor");
		if (!TextUtils.isEmpty(mainColor2)) {
			mainColor = mainColor2;
		}
		initMainColor();
	}

	private void initMainColor() {
		// The commit and clear drawables are each recolored with the same mainColor value before
		// they are attached to their views.
		Drawable drawable = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_signature_commit_btn), mainColor);
		mComplete.setBackground(drawable);
		drawable = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_signature_clear), mainColor);
		mClear.setImageDrawable(drawable);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fxc_kh_activity_signature;
	}

	@Override
	protected void findViews() {
		mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
		mComplete = (Button) findViewById(R.id.btn_signature_complete);
		mClear = (ImageView) findViewById(R.id.image_signature_clear);
		mTvShowInfo = (TextView) findViewById(R.id.tv_show_info);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void initViews() {
		mTvShowInfo.setText(Html.fromHtml(showInfo));
	}

	@Override
	protected void setListeners() {
		mComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty pad shows a tip and returns, without sending a result or closing the
				// screen.
				if (mSignaturePad.isEmpty()) {
					Common.tips(TKPureSignatureActivity.this, "请签字确认！");
					return;
				}
				JSONObject signJsonObject = new JSONObject();
				try {
					Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
					// If no bitmap is produced, an empty JSON object is still returned and the
					// activity still finishes.
					if (signatureBitmap != null) {
						String signatureBase64 = BitmapUtils.bitmapToBase64(signatureBitmap);
						// Stored under signatureBase64 as "data:image/jpg;base64," followed by the
						// encoded bitmap.
						signJsonObject.put("signatureBase64", "data:image/jpg;base64," + signatureBase64);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setCallbackResult(signJsonObject);
				TKPureSignatureActivity.this.finish();
			}
		});
		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignaturePad.clear();
			}
		});
		// The complete and clear controls are enabled once the pad reports a signature, and
		// disabled again when it is cleared.
		mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
			@Override
			public void onStartSigning() {
			}

			@Override
			public void onSigned() {
				mComplete.setEnabled(true);
				mClear.setEnabled(true);
			}

			@Override
			public void onClear() {
				mComplete.setEnabled(false);
				mClear.setEnabled(false);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the superclass's back handling, so leaving without signing reports null
		// rather than a JSON object.
		setCallbackResult(null);
	}
}

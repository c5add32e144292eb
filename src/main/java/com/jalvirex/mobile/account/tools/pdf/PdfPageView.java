/*
 * Shows one rendered page as a bitmap in a single ImageView that fills this ViewGroup.
 * setCurrentPage has the PdfParseManager decode the page, and the result is posted to the UI
 * thread, where the new bitmap replaces and recycles the old one. A null result instead opens a
 * dialog offering to view the file in another app, using the path given to setPdfPath. Measuring
 * with an UNSPECIFIED spec returns the size passed to the constructor, which PdfAdapterView uses
 * as a page's natural size before scaling it to the viewport.
 */
package com.jalvirex.mobile.account.tools.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.thinkive.framework.util.ResourceUtil;

import java.io.File;

public class PdfPageView extends ViewGroup {
	private final String TAG = PdfPageView.class.getSimpleName();
	private Context context;

	/**
	 * The natural page size, reported when measured with an UNSPECIFIED spec.
	 */
	private Point parentPoint;//与父布局的大小
	private Bitmap pdfBitmap;
	private PdfParseManager manager;
	private float bitmapZoom = 1.0f;
	private ImageView imageView;

	private int currentPage = -1;

	private String pdfPath = "";
	private boolean isShowSwitchDlg = false;

	public PdfPageView(Context context, PdfParseManager manager, Point size) {
		super(context);
		init(context, manager);
		this.parentPoint = size;
	}

	private void init(Context context, PdfParseManager manager) {
		this.context = context;
		this.manager = manager;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width spec's mode is checked; in any other mode the sizes of both specs are
		// taken as given.
		int measureMode = View.MeasureSpec.getMode(widthMeasureSpec);
		switch (measureMode) {
		case View.MeasureSpec.UNSPECIFIED:
			setMeasuredDimension(parentPoint.x, parentPoint.y);
			break;
		default:
			setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
					View.MeasureSpec.getSize(heightMeasureSpec));
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (imageView != null) {
			imageView.layout(0, 0, right - left, bottom - top);
		}
	}

	/**
	 * The ImageView is created once and reused; each call starts a new decode for the given page.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(imageView);
		}

		manager.decodePage(currentPage, new PdfParseManager.DecodeCallback(){

			@Override
			public void decodeComplete(final Bitmap bitmap) {
				if(bitmap != null){
					imageView.post(new Runnable(){

						@Override
						public void run() {
							if(bitmap.isRecycled()){
							}
							// The new bitmap is set before the old one is recycled, so the
							// ImageView never draws a recycled bitmap.
							imageView.setImageBitmap(bitmap);
							if(pdfBitmap != null && !pdfBitmap.isRecycled()){
								pdfBitmap.recycle();
							}
							pdfBitmap = bitmap;
						}
						
					});
				}else{
					imageView.post(new Runnable() {

						@Override
						public void run() {
							showSwitchDlg();
						}
					});
				}
			}
			
		}, bitmapZoom, new RectF(0f, 0f, 1f, 1f));
	}

	private void showSwitchDlg() {
		// isShowSwitchDlg keeps repeated decode failures from stacking dialogs. It is cleared when
		// the button is pressed, or when no dialog is shown because the activity is finishing.
		if(!isShowSwitchDlg){
			isShowSwitchDlg = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提示")
                    .setIcon(ResourceUtil.getResourceID(context, "drawable", "back_tip"))
                    .setMessage("解析错误，请尝试使用其它方式打开").setNeutralButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPdfBrowser();
                        }
                    });
            // context must be an Activity, here and in openPdfBrowser.
            if (!((Activity) context).isFinishing()) {
                builder.show().setCanceledOnTouchOutside(false);
            } else {
                isShowSwitchDlg = false;
            }
		}
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}
	
	/**
	 * Shares the file through a FileProvider content URI whose authority is built from the package
	 * name, granting the viewer read access. On success this activity finishes; if no app can
	 * handle PDF, a toast is shown instead.
	 */
	private void openPdfBrowser() {
		isShowSwitchDlg = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".tkopenfileprovider", new File(pdfPath)), "application/pdf");
        try {
            context.startActivity(intent);
            ((Activity) context).finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
	}

}

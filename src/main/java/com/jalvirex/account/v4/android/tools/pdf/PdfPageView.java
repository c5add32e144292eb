/*
 * Renders one PDF page as a bitmap in a single ImageView that fills the view. setCurrentPage asks
 * PdfParseManager to decode the whole page at bitmapZoom. On the UI thread it then swaps in the
 * new bitmap and recycles the old one. A null result shows a dialog whose button opens the file at
 * pdfPath in an external viewer through a FileProvider and finishes the host activity. setPdfPath
 * must therefore come first, and the context must be an Activity.
 */
package com.jalvirex.account.v4.android.tools.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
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

    /** PDF解析控制类 */
    private PdfParseManager manager;
    private ImageView imageView;
    /** PDF 图片 */
    private Bitmap pdfBitmap;

    /** PDF 缩放大小 */
    private float bitmapZoom = 1.0f;

    /** 当前PDF的页数 */
    private int currentPage = -1;

    /**
     * Size used when measured with an UNSPECIFIED width spec, as the first measure(0, 0) from
     * PdfAdapterView does.
     */
    private Point parentPoint;

    /** PDF 地址 */
    private String pdfPath = "";

    /** 是否需要使用其它方式打开PDF */
    private boolean isShowSwitchDlg = false;

    public PdfPageView(Context context,PdfParseManager manager,Point parentPoint) {
        super(context);
        init(context,manager);
        this.parentPoint = parentPoint;
    }

    private void init(Context context, PdfParseManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        // Exact and at-most specs are both taken at their full size.
        if(widthSpecMode != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(width, height);
        }else {
            setMeasuredDimension(parentPoint.x,parentPoint.y);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(imageView != null){
            // Local coordinates, so the image spans the whole page.
            imageView.layout(0,0,r - l,b - t);
        }
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        // The ImageView is created once; later calls only start another decode.
        if(imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(imageView);
        }
        // The rect 0 to 1 on both axes covers the whole page; results go through imageView.post so
        // views are touched on the UI thread.
        manager.decodePage(currentPage,new PdfParseManager.DecodeCallback(){
            @Override
            public void decodeComplete(final Bitmap bitmap) {
                if(bitmap != null) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            bitmap.isRecycled();

                            // The new bitmap is shown before the old one is recycled, so the
                            // ImageView never draws a recycled bitmap.
                            imageView.setImageBitmap(bitmap);

                            //回收旧图片
                            if (pdfBitmap != null && !pdfBitmap.isRecycled()) {
                                pdfBitmap.recycle();
                            }
                            pdfBitmap = bitmap;
                        }
                    });
                }else{
                    //解析错误
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            showSwitchDlg();
                        }
                    });
                }
            }
        },bitmapZoom,new RectF(0.0f,0.0f,1.0f,1.0f));
    }

    private void showSwitchDlg() {
        // Guards against one dialog per failed decode. The flag is reset when the user picks the
        // external viewer, or when no dialog is shown because the activity is finishing.
        if(isShowSwitchDlg) return;

        isShowSwitchDlg = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("提示")
                .setIcon(ResourceUtil.getResourceID(context, "drawable", "cj_back_tip"))
                .setMessage("解析错误，请尝试使用其它方式打开")
                .setNeutralButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPdfBrowser();
                    }
                });

        if(!((Activity)context).isFinishing()) {
            // Touching outside does not dismiss the dialog.
            builder.show().setCanceledOnTouchOutside(false);
        }else {
            isShowSwitchDlg = false;
        }
    }

    public void setPdfPath(String pdfPath){
        this.pdfPath = pdfPath;
    }

    /**
     * 启动pdf浏览器
     */
    private void openPdfBrowser() {
        isShowSwitchDlg = false;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Read permission on the content URI lets the viewer open the file; the authority must
        // match a FileProvider declared for this package.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".tkopenfileprovider", new File(pdfPath));
        intent.setDataAndType(uri, "application/pdf");
        try {
            // The activity closes only when a viewer started; otherwise a toast appears and the
            // page stays.
            context.startActivity(intent);
            ((Activity)context).finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }


    }
}

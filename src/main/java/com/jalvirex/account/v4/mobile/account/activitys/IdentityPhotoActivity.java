/*
 * Landscape capture screen for an identity card's portrait side (type "4") and emblem side (type
 * "5"), taken with the rear camera or picked from the gallery. A picture flows from
 * onMyJpegCallback or onActivityResult through displayPhoto and postStoragePhoto, which crop,
 * watermark and save it, then to mHandler and onPhotoFinish, which show a preview and switch the
 * main button into recognize mode. The recognize tap does one of three things: it returns the file
 * path, hands the base64 image to the H5 module, or uploads the picture for OCR and forwards the
 * recognized fields. When img_type lists both sides, the front result is kept in IDJsonObj and
 * onReload restarts capture for the back. postSendH5Message sends the combined object and closes
 * the screen.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.ResourceUtil;
import com.google.gson.Gson;
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.account.v4.android.widget.AlphaImageView;
import com.jalvirex.account.v4.mobile.account.data.IdentityCard;
import com.jalvirex.account.v4.mobile.account.requests.UploadFileRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.FileUploadHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView2;
import com.jalvirex.fxc.open.base.widget.photoview.PhotoView;
import com.jalvirex.fxc.open.base.widget.photoview.PhotoViewAttacher;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityPhotoActivity extends OpenAcBaseActivity implements OpenJpegCallback {

    private OpenPhotoView2 photoView;
    private Button takePhoto;
    private TextView selectPhoto;
    private FileUploadHelper mHelper;

    /**
     * Tag values on takePhoto that choose what its click does: capture a picture, or act on the
     * picture already captured.
     */
    private static final String ACTION_TAKE_PHOTO = "0";
    // 身份证识别
    private static final String ACTION_RECOGNIZE_PHOTO = "1";

    /**
     * Set in onCreate for the "phone" action: the screen then works only from the gallery, so
     * reload and a cancelled picker close it.
     */
    private boolean isSelectPhotoAction;

    private PhotoView idCard;
    private PhotoViewAttacher mAttacher;
    private Bitmap idCardBM; // 身份证照片图片

    private Button back;

    /**
     * These two fields are static, so they are shared by every instance. img_type holds the
     * pending side list, for example "4,5", and is trimmed as each side completes. base64Str holds
     * the current picture as a data URI and is cleared in onDestroy.
     */
    protected static String img_type;
    protected static String base64Str;

    /**
     * Read from the RESULT_TYPE extra in initData. RESULT_TYPE_PHOTO makes the recognize tap
     * return the file path to the caller. The default, RESULT_TYPE_OCR, goes on to the H5 or
     * upload path.
     */
    public static final int RESULT_TYPE_OCR = 0;
    public static final int RESULT_TYPE_PHOTO = 1;
    public static final String RESULT_TYPE = "result_type";
    private int actionType = RESULT_TYPE_OCR;

    /**
     * PATH is the save directory under external storage, and filename is "<userId>_<side>.jpg".
     * Both are passed to PictureUtils.saveBitmap.
     */
    private String PATH;
    private String filename;

    private TextView reload;


    /**
     * Accumulates front and back fields across both capture rounds, so the final message carries
     * both sides.
     */
    private JSONObject IDJsonObj = new JSONObject();    //用于随时传递身份证信息

    private TextView tvNoticeTitle;
    private TextView tvNoticeTip;
    private ImageView touxiang;
    private ImageView guohui;

    /**
     * Side being captured: "4" is the portrait face and "5" is the emblem face. Every event,
     * upload type and JSON key branches on it.
     */
    private String currentImageType = "4";

    private AlphaImageView rotationPhoto;
    /**
     * Degrees turned in the current rotation gesture. rotaLoop resets it to 0 after each 90° turn.
     */
    private float rotateCount = 0f;
    private Runnable rotateRunnable;

    @Override
    protected int getLayoutId() {
        // The landscape orientation is requested here, before the layout id is returned, so the
        // card frame is laid out horizontally.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return R.layout.fxc_kh_activity_identity_photo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLogger.e( "IdentityPhotoActivity onCreate");
        // A "phone" action skips the camera. The preview area is swapped for the image view, the
        // button is pre-tagged "1" (recognize), and the album picker opens immediately. The views
        // below must already be bound by findViews when super.onCreate returns.
        String action = this.transformer.getAction();
        if( !TextUtils.isEmpty( action ) && action.equals( "phone" ) ){
            isSelectPhotoAction = true;
            photoView.setVisibility( View.GONE );
            idCard.setVisibility( View.VISIBLE );
            reload.setVisibility( View.GONE );
            tvNoticeTitle.setVisibility(View.INVISIBLE);
            tvNoticeTip.setVisibility(View.INVISIBLE);
            touxiang.setVisibility(View.GONE);
            guohui.setVisibility(View.GONE);
            takePhoto.setText("识别");
            takePhoto.setTag("1");
            selectPhoto.setVisibility( View.GONE );
            selectPhoto.performClick();
        }
    }

    @Override
    protected void findViews() {
        photoView = (OpenPhotoView2) findViewById( R.id.fxc_kh_takephoto_surface );
        takePhoto = (Button) findViewById( R.id.fxc_kh_takephoto_btn_takephoto );
        selectPhoto = (TextView) findViewById( R.id.fxc_kh_takephoto_btn_selectphoto );
        back = (Button) findViewById( R.id.fxc_kh_takephoto_btn_back );
        tvNoticeTitle = (TextView) findViewById(R.id.fxc_kh_takephoto_tv_notice1);
        tvNoticeTip = (TextView) findViewById(R.id.fxc_kh_takephoto_tv_notice2);
        idCard = (PhotoView) findViewById(R.id.fxc_kh_iv_takePhoto_idCard);
        reload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_reload);
        touxiang = (ImageView)findViewById(R.id.fxc_kh_takephoto_img_touxiang);
        guohui = (ImageView) findViewById(R.id.fxc_kh_takephoto_img_guohui);
        rotationPhoto = (AlphaImageView)findViewById(R.id.fxc_kh_takephoto_btn_rotation);
    }

    @Override
    protected void initViews() {
        photoView.setCamera_Orientation( OpenPhotoView2.BEHIND_CAMERA );
        photoView.setMyJpegCallback( this );
        takePhoto.setTag( ACTION_TAKE_PHOTO );
        // The album button shows only when isAlbum is "true" or "1". Any other value, including
        // null, hides it.
        if( "true".equals( this.transformer.getIsAlbum() ) || "1".equals( this.transformer.getIsAlbum() ) ){
            selectPhoto.setVisibility( View.VISIBLE );
        }else{
            selectPhoto.setVisibility( View.GONE );
        }
        this.setLockTips( this.transformer.getLockTips() );
    }

    @Override
    protected void initData() {
        MyLogger.e( "IdentityPhotoActivity initData()" );
        super.initData();
        if( this.transformer == null ){
            Common.tips( this, "数据异常" );
            this.finish();
        }
        // Defaults to RESULT_TYPE_OCR when the launching intent has no RESULT_TYPE extra.
        actionType = this.getIntent().getIntExtra( RESULT_TYPE, RESULT_TYPE_OCR );
        this.mHelper = FileUploadHelper.getInstance( IdentityPhotoActivity.this );
        // Copies the WebView cookies for the upload URL into the helper, so the upload request
        // carries the same session.
        this.mHelper.syncCookies( Common.getWebViewCookieStrings( this, this.transformer.getUrl() ), this.transformer.getUrl() );
        try {
            // If the external storage path can't be resolved, the screen cannot save pictures, so
            // it shows a toast and closes.
            PATH = DirectoryLoader.getExtSDCardPath(IdentityPhotoActivity.this)+"/opensdk";
        } catch (IOException e) {
            Toast.makeText(IdentityPhotoActivity.this,"启动拍照失败，请检查是否开启SD卡读写权限",Toast.LENGTH_SHORT).show();
            finish();
        }
        img_type = this.transformer.getImgType();
        // Sets up the title, tip, overlay and filename for the first listed side.
        dispatchImageType(img_type);

        rotateRunnable = new Runnable() {
            @Override
            public void run() {
                idCard.setRotationBy(1);
                rotaLoop();
            }
        };
    }

    // 分发图片类型
    private void dispatchImageType(String type) {
        // The first entry is taken as the current side. For example, "4,5" gives currentImageType
        // "4" and filename "<userId>_4.jpg". A list of three or more entries, or a first entry
        // other than 4 or 5, shows an error tip and closes the screen. A non-numeric first entry
        // makes Integer.parseInt throw.
        String[] imgs = type.split(",");
        currentImageType = imgs[0];

        MyLogger.e( "IdentityPhotoActivity  dispatchImageType currentImageType = "  + currentImageType );
        filename = this.transformer.getUserId() + "_" + currentImageType + ".jpg";
        if (imgs.length > 0 && imgs.length <= 2) {
            int firstType = Integer.parseInt(currentImageType);
            switch (firstType) {
                case 4:
                    tvNoticeTitle.setText("拍摄身份证人像照片");
                    tvNoticeTip.setText("请将身份证人像面置于框内，尽可能对齐边缘");
                    touxiang.setVisibility(View.VISIBLE);
                    guohui.setVisibility(View.GONE);
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_START,createEventParams(null));
                    break;
                case 5:
                    tvNoticeTitle.setText("拍摄身份证国徽照片");
                    tvNoticeTip.setText("请将身份证国徽面置于框内，尽可能对齐边缘");
                    touxiang.setVisibility(View.GONE);
                    guohui.setVisibility(View.VISIBLE);
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_START,createEventParams(null));
                    break;
                default:
                    Common.tips(this, "数据异常");
                    this.finish();
                    break;
            }
        } else {
            Common.tips(this, "数据异常");
            this.finish();
        }
    }

    @Override
    protected void setListeners() {
        takePhoto.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // In capture mode the button is disabled until onPhotoFinish re-enables it. The
                // picture arrives later through onMyJpegCallback, and disabling the button
                // prevents a second capture meanwhile.
                if( takePhoto.getTag().equals( ACTION_TAKE_PHOTO )){
                    takePhoto.setEnabled(false);
                    photoView.takePicture();
                    if(currentImageType.equals("4")) {
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_PHOTO, createEventParams(null));
                    } else {
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_PHOTO, createEventParams(null));
                    }
                }else {
                    if(currentImageType.equals("4")) {
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_COMMIT, createEventParams(null));
                    } else {
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_COMMIT, createEventParams(null));
                    }
                    // Recognize mode has three outcomes. RESULT_TYPE_PHOTO returns the path.
                    // isAppUpload 0 sends only the base64 image to H5. Anything else uploads the
                    // file for OCR.
                    if (actionType == RESULT_TYPE_PHOTO) {
                        returnImg();
                    } else {
                        if (IdentityPhotoActivity.this.transformer.getIsAppUpload()==0) {
                            returnToH5();
                        } else {
                            uploadImg();
                        }
                    }

                }
            }
        } );
        selectPhoto.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                Intent intent = new Intent();
                // ACTION_PICK on the media store is tried first. If no app handles it, the code
                // falls back to ACTION_GET_CONTENT. Both use request code 2, which
                // onActivityResult checks.
                try {
                    intent.setType( "image/*" );
                    intent.setAction( Intent.ACTION_PICK );
                    intent.setData( MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
                    startActivityForResult( intent, 2 );
                } catch ( ActivityNotFoundException anfe ) {
                    Intent it = new Intent( Intent.ACTION_GET_CONTENT );
                    it.setType( "image/*" );
                    startActivityForResult( it, 2 );
                }
                if(currentImageType.equals("4")) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_ALBUM,createEventParams(null));
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_ALBUM,createEventParams(null));
                }
            }
        } );

        this.rotationPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Clicks stay off while a turn is in progress; rotaLoop re-enables them once the
                // turn reaches 90°.
                rotaLoop();
                rotationPhoto.setClickable(false);
            }
        });

        back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if(currentImageType.equals("4")) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_CANCEL,createEventParams(null));
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_CANCEL,createEventParams(null));
                }
                finish();
            }
        } );

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentImageType.equals("4")) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_RELOAD,createEventParams(null));
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_RELOAD,createEventParams(null));
                }
                // Restarts capture for the same side list, or closes the screen in gallery-only
                // mode.
                onReload( img_type );
            }
        });
    }

    /**
     * Turns the preview 1.5° every 10 ms until the total reaches a multiple of 90. The first call
     * passes the zero check, and 60 steps later rotateCount is exactly 90.0, since 1.5 sums
     * exactly in float. That is a 90° turn in about 600 ms, after which the count resets and the
     * button becomes clickable again.
     */
    private void rotaLoop() {
        if( this.rotateCount == 0f || rotateCount % 90 != 0){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rotateCount += 1.5;
                    idCard.setRotationBy( 1.5f );
                    rotaLoop();
                }
            }, 10);
        }else{
            rotateCount = 0f;
            IdentityPhotoActivity.this.rotationPhoto.setClickable(true);
            mHandler.removeCallbacks(rotateRunnable);
        }
    }

    /**
     * Created with the activity, so its messages and posted runnables run on the activity's
     * thread. what 0 carries a saved file path and shows the preview; what 1 reports a failed load
     * or save.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage( Message msg ) {
            switch( msg.what ) {
                case 0:
                    final String filepath = (String)msg.obj;
                            // Kept for returnImg and uploadImg, which both read photoFilePath.
                            photoFilePath = filepath;
                            onPhotoFinish( filepath );
                    break;
                case 1:
                    Common.tips( IdentityPhotoActivity.this, "获取图片失败,请重新从相册选择" );
                    break;
                default:
                    break;
            }
        };
    };

    private void returnImg(){
        Intent intent = new Intent();
        // The saved, watermarked file path is returned to the caller under "filePath" with
        // RESULT_OK.
        intent.putExtra( "filePath", this.photoFilePath );
        setResult( RESULT_OK, intent );
        finish();
    }

    private void returnToH5(){
        try {
            // Front and back images are sent without OCR. After the front, if img_type still lists
            // a back side, it is trimmed (for example "4,5" becomes "5") and capture restarts for
            // the back. Otherwise the message goes out now.
            if(currentImageType.equals("4")) {
                this.IDJsonObj.put("frontBase64", base64Str);
                if(img_type.length()>2) {
                    img_type = img_type.substring(2);
                    onReload(img_type);
                } else
                    postSendH5Message();
            } else if (currentImageType.equals("5")) {
                this.IDJsonObj.put("backBase64", base64Str);
                postSendH5Message();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void uploadImg(){

        // Without a saved file there is nothing to upload, so the screen closes instead of
        // retrying.
        if( TextUtils.isEmpty( photoFilePath ) ){
            Common.tips( this, "图片路径异常,请重试!" );
            this.finish();
            return;
        }

        // Starts from the transformer's parameter map and adds the side-specific image_type, the
        // OCR flag, the target URL, the file and the upload key.
        HashMap<String,String> params = this.transformer.createParameterMap();

        if(currentImageType.equals("4")) {
            params.put("image_type", "idfrontimg");
        } else {
            params.put("image_type", "idbackimg");
        }
        params.put("is_ocr", "1");
        params.put("fileUploadUrl", this.transformer.getUrl());
        params.put( "filePath", photoFilePath );
        params.put("fileUploadKey", this.transformer.getFileUploadKey());
        params.put( "fileName", filename );

        // Either way the progress indicator is dismissed. A response goes to onOCRResult as a JSON
        // string. A failure shows a tip and logs the upload-result event with the error text,
        // leaving the preview in place for another tap.
        this.startTask( new UploadFileRequest( params, new ResponseListener<org.json.JSONObject>() {
            @Override
            public void onResponse( org.json.JSONObject result ) {
                dismissProgress();
                MyLogger.e( result.toString() );
                onOCRResult( result.toString() );
            }

            @Override
            public void onErrorResponse( Exception error ) {
                dismissProgress();
                Common.tips( IdentityPhotoActivity.this, "网络异常了，请重试！" );
                Map<String,String> params = createEventParams("网络异常了，请重试！");
                if(currentImageType.equals("4")) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, params);
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, params);
                }
            }
        } ) );

    }

    private String photoFilePath;

    private void onPhotoFinish( String filePath ) {
        photoView.setVisibility( View.GONE );
        // The saved file is decoded once. The bitmap becomes the base64 data URI kept in base64Str
        // and the preview image. A fresh PhotoViewAttacher gives the preview zoom and pan.
        idCardBM = BitmapFactory.decodeFile(filePath);
        // 把图片转为base64
        base64Str = "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(idCardBM);
        this.idCard.setImageBitmap( idCardBM );
        this.idCard.setImageURI( Uri.fromFile( new File( filePath ) ) );
        this.mAttacher = new PhotoViewAttacher( idCard );
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        mAttacher.setOnSingleFlingListener(new SingleFlingListener());
        this.idCard.setVisibility( View.VISIBLE );
        // In gallery-only mode reload stays hidden, because reloading there would only close the
        // screen.
        reload.setVisibility( isSelectPhotoAction ? View.GONE : View.VISIBLE);
        tvNoticeTitle.setVisibility(View.INVISIBLE);
        tvNoticeTip.setVisibility(View.INVISIBLE);
        touxiang.setVisibility(View.GONE);
        guohui.setVisibility(View.GONE);
        takePhoto.setText( "识别" );
        // Flips the main button into recognize mode and re-enables it after the capture click
        // disabled it.
        takePhoto.setTag( ACTION_RECOGNIZE_PHOTO );
        selectPhoto.setVisibility( View.GONE );
        takePhoto.setEnabled(true);
    }

    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
        @Override
        public void onMatrixChanged(RectF rect) {
        }
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap( View view, float x, float y ) {
        }

        @Override
        public void onOutsidePhotoTap() {
        }
    }

    private class SingleFlingListener implements PhotoViewAttacher.OnSingleFlingListener{

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returning true reports every fling on the preview as handled.
            return true;
        }
    }

    private void onReload( String img_type ) {
        // Gallery-only mode has no camera to return to, so reload ends the screen.
        if( isSelectPhotoAction ) {
            finish();
            return;
        }
        //  重新扫描
        photoView.startPreView();
        dispatchImageType(img_type);
        tvNoticeTitle.setVisibility(View.VISIBLE);
        tvNoticeTip.setVisibility(View.VISIBLE);
        this.idCardBM = null;
        reload.setVisibility(View.INVISIBLE);
        takePhoto.setText("拍照");
        takePhoto.setTag(ACTION_TAKE_PHOTO);
        if( "true".equals( this.transformer.getIsAlbum() ) || "1".equals( this.transformer.getIsAlbum())){
            selectPhoto.setVisibility( View.VISIBLE );
        }else{
            selectPhoto.setVisibility( View.GONE );
        }
        rotationPhoto.setVisibility(View.INVISIBLE);
        // The image view is swapped for the camera view 500 ms later, giving startPreView time
        // before the preview becomes visible.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                idCard.setVisibility( View.GONE );
                photoView.setVisibility( View.VISIBLE );
            }
        }, 500);
        // The attacher from the previous preview is released; onPhotoFinish creates a new one for
        // the next picture.
        mAttacher.cleanup();
        rotationPhoto.cancelAlphaAnim();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if( RESULT_OK == resultCode ) {
            if( requestCode == 2 ) {
                if( null != data && null != data.getData() ) {
                    // The picked image is loaded with 800 and 480 as target bounds. A null bitmap
                    // or missing data URI reports failure through message 1.
                    Bitmap mBitmap = BitmapUtils.loadBitmapWithUri(this, data.getData(), 800, 480);
                    if( mBitmap == null ){
                        mHandler.sendEmptyMessage( 1 );
                    }else{
                        postStoragePhoto(mBitmap);
                    }

                } else {
                    mHandler.sendEmptyMessage( 1 );
                }
            }
        }else {
            // Any non-OK result closes the screen in gallery-only mode, because there is no camera
            // preview behind it.
            if (isSelectPhotoAction) {
                finish();
            }
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    private void displayPhoto( Bitmap bitmap ) {
        int wid = bitmap.getWidth();
        int hig = bitmap.getHeight();
        // Keeps the part inside the on-screen card frame: 13.4% in from the left and 13.6% down,
        // 69.9% wide and 76.4% tall. For an 800×480 frame that is x=107, y=65, w=559 and h=366,
        // which ends at 666 and 431, inside the bounds.
        Bitmap bitmap2 = Bitmap.createBitmap( bitmap, (int)( wid * 0.134 ), (int)( hig * 0.136 ), (int)( wid * 0.699 ), (int)( hig * 0.764 ) );
        postStoragePhoto(bitmap2);
    }

    private void postStoragePhoto(final Bitmap photo) {
        // The watermarking and saving run as a posted task on mHandler's thread. The result comes
        // back as message 0 with the path, or as message 1 on failure.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                String watermarkImgName = IdentityPhotoActivity.this.transformer.getWatermarkImgName();
                Bitmap bmp;
                if(!TextUtils.isEmpty(watermarkImgName)){
                    String idpositiveWaterMark = watermarkImgName;
                    // The extension is stripped so the name matches a drawable resource. For
                    // example, "mark.png" becomes "mark". Without a configured name, the bundled
                    // default watermark is used.
                    idpositiveWaterMark = idpositiveWaterMark.lastIndexOf(".")!=-1?idpositiveWaterMark.substring(0, idpositiveWaterMark.lastIndexOf(".")):idpositiveWaterMark;
                    int drawable = ResourceUtil.getResourceID(IdentityPhotoActivity.this, "drawable",idpositiveWaterMark );
                    bmp = BitmapFactory.decodeResource(getResources(), drawable);
                } else {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.fxc_kh_takephoto_watermark);
                }

                String path = PictureUtils.saveBitmap(photo, bmp, PATH, filename);

                if( !TextUtils.isEmpty( path ) ) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = path;
                    mHandler.sendMessage( msg );
                } else {
                    mHandler.sendEmptyMessage( 1 );
                }
            }
        });
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back goes through the overridden finish, so the camera is closed before the activity
        // ends.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
    }

    @Override
    public void onMyJpegCallback( byte[] data, Camera camera ) {
        MyLogger.e( String.format( "拍照原始图片大小为:%sKB", data.length / 1024 ) );
        Bitmap mBitmap;
        // Captures over 512 KB (524288 bytes) are downsampled with 800 and 480 as bounds; smaller
        // ones are decoded as they are. A null bitmap leaves the screen unchanged.
        if( data.length > 1024 * 512 ) {
            mBitmap = PictureUtils.getSmallBitmap( data, 800, 480 );
        } else {
            mBitmap = PictureUtils.loadBitmapWithByte( data );
        }
        if( mBitmap != null ) {
            displayPhoto( mBitmap );
        }
        System.gc();
    }

    @Override
    protected void onRestart() {
        MyLogger.e( "camera activity onRestart" );
        super.onRestart();
    }

    @Override
    protected void onPause() {
        MyLogger.e( "camera activity onPause" );
        // The camera is released only while the live preview is showing. While a captured picture
        // is displayed, the camera is left alone.
        if( photoView != null && this.idCard != null &&this.idCard.getVisibility() != View.VISIBLE ) {
            photoView.close();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        MyLogger.e( "camera activity onResume" );
        // The camera reopens only when no captured picture is showing. The 88 ms delay lets the
        // surface settle after resume.
        if(idCard.getVisibility() != View.VISIBLE) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    photoView.open(OpenPhotoView2.BEHIND_CAMERA);
                }
            }, 88);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        MyLogger.e( "camera activity onStop" );
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MyLogger.e("IdentityPhotoActivity activity onDestroy");
        super.onDestroy();
        if( photoView != null ) {
            photoView.close();
        }
        this.dismissProgress();
        if(idCardBM != null){
            idCardBM.recycle();
        }
        if(mAttacher != null) {
            mAttacher.cleanup();
        }
        if(rotationPhoto!=null) {
            rotationPhoto.cancelAlphaAnim();
        }
        // base64Str is static, so it is cleared here to keep a later instance from reusing this
        // picture.
        base64Str = null;
    }

    @Override
    public void finish() {
        // Every exit path passes through this override, so the camera is always closed before the
        // activity finishes.
        if( photoView != null ) {
            photoView.close();
        }
        super.finish();
    }

    private void onOCRResult( String result ) {
        Gson gson = new Gson();
        // A -999 error number means the session expired. The screen shows the logout dialog and
        // handles nothing else.
        IdentityCard identityCard = gson.fromJson( result, IdentityCard.class );
        String error_no = identityCard.getError_no();
        String error_info = identityCard.getError_info();
        if( "-999".equals( error_no ) ) {
            // 登录超时
            this.showLogoutNoticeDialog(-999,"您还未登录");
            return;
        }

        if(currentImageType.equals("4")) {
            if("0".equals(error_no)) {
                // On front success, the first result's identity fields, image, file path and
                // secret are merged into IDJsonObj. A one-entry img_type ("4") sends at once.
                // "4,5" becomes "5" and restarts capture for the back.
                IdentityCard card = (IdentityCard) identityCard.getResults().get(0);
                try {
                    this.IDJsonObj.put("errorNo", "0");
                    this.IDJsonObj.put("idNo", card.getIdno());
                    this.IDJsonObj.put("custName", card.getCustname());
                    this.IDJsonObj.put("native", card.getNativeAdress());
                    this.IDJsonObj.put("birthday", card.getBirthday());
                    this.IDJsonObj.put("ethnicName", card.getEthnicname());
                    this.IDJsonObj.put("frontBase64", base64Str);
                    this.IDJsonObj.put("frontFilePath", card.getFilepath());
                    this.IDJsonObj.put("frontSecret", card.getSecret());
                    this.IDJsonObj.put("userSex", card.getSex());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if( img_type.length() == 1){
                    this.postSendH5Message();
                }else {
                    Common.tips(this, "识别成功");
                    if(img_type.length()>2) {
                        img_type = img_type.substring(2);
                        onReload(img_type);
                    }
                }
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT,createEventParams(null));
            } else {
                Common.tips(this, error_info);
                // On failure the error text is shown and capture restarts for the same side, with
                // img_type unchanged.
                onReload(img_type);
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT,createEventParams(error_info));
            }

        }else if (currentImageType.equals("5")) {
            if("0".equals(error_no)) {
                // On back success, the issuing authority and validity dates are added to fields
                // already gathered from the front, if any, and the combined object is sent.
                IdentityCard c = (IdentityCard) identityCard.getResults().get(0);
                try {
                    this.IDJsonObj.put("errorNo", "0");
                    this.IDJsonObj.put("policeOrg", c.getPoliceorg());
                    this.IDJsonObj.put("idbeginDate", c.getIdbegindate());
                    this.IDJsonObj.put("idendDate", c.getIdenddate());
                    this.IDJsonObj.put("backBase64", base64Str);
                    this.IDJsonObj.put("backFilePath", c.getFilepath());
                    this.IDJsonObj.put("backSecret", c.getSecret());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.postSendH5Message();
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT,createEventParams(error_info));
            } else {
                Common.tips(this, error_info);
                onReload(img_type);
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT,createEventParams(error_info));
            }

        }
    }

    @NonNull
    private Map<String, String> createEventParams(String event_err) {
        Map<String, String> eventParams;
        // The extra params are copied, so adding event_err doesn't change the transformer's map.
        // event_err may be null, which HashMap accepts.
        if(transformer.getExtParams()!=null){
            eventParams = new HashMap<>(transformer.getExtParams());
        }else{
            eventParams = new HashMap<>();
        }
        eventParams.put("event_err", event_err);
        return eventParams;
    }

    private void postSendH5Message(){
        this.setLockTips("数据提交中...");
        showProgress();
        // The collected identity JSON goes to the transformer's module under function 60050.
        AppMessage appMessage = new AppMessage(this.transformer.getModuleName(), Constant.FUNCTION_60050, this.IDJsonObj);
        MessageManager.getInstance(this).sendMessage(appMessage);

        // The progress indicator stays up for 1000 ms, then the screen closes. This delay runs on
        // the initializer's handler, not on mHandler.
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IdentityPhotoActivity.this.dismissProgress();
                finish();
            }
        }, 1000);
    }

}

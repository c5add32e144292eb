/*
 * Draws an overlay on top of the camera preview. It dims everything outside a four-corner quad
 * given through setQuad, outlines that quad, and draws the torch, photo, back and take-photo
 * controls, a rotated tip line, the logo with its support text, and red error banners. The
 * detection side sets state through setQuad, the error setters, setReflective, setfocus and
 * setOrientation, then calls drawViewfinder to ask for a redraw; onDraw only reads that state.
 * setActivity must be called before the first draw, because onDraw calls
 * activity.isShowTakePhoto(). ACTION_DOWN touches are matched against button rectangles that are
 * computed once in the constructor.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * This view is overlaid on top of the camera preview. It darkens the area
 * outside the detected card and draws the buttons, the logo and the tip texts.
 * 
 */
public final class ViewfinderView extends View {
  private static final String TAG = ViewfinderView.class.getSimpleName();
  private static final int OPAQUE = 0xFF;
  /**
   * Side of the square built around each press point. A press hits a button when this square
   * intersects the button's rectangle, so presses slightly outside a button still count.
   */
  private static final int BUTTON_TOUCH_TOLERANCE = 20;
  /**
   * Base button size in pixels, scaled by mScale for drawing and touch sizes. It is also used
   * unscaled to place the button centres.
   */
  private static final int BUTTON_WIDTH_HEIGHT = 60;

  /** 方向 */
  //横屏
  public static final int ORIENTATION_LANDSCAPE_LEFT = 1;
  public static final int ORIENTATION_LANDSCAPE_RIGHT = 2;
  //竖屏
  public static final int ORIENTATION_PORTRAIT = 3;
  public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 4;

  private CaptureActivity activity;                 //识别卡片的Activity

  /**
   * Chooses the rotation of the error banners in onDraw. The default 0, or any value other than
   * the four constants above, leaves the banners unrotated.
   */
  private int orientation;                          //方向
  private float GUIDE_FONT_SIZE = 24;               //引导文字大小

  private final Rect rect;                          //识别框
  private final Point logoPoint;                    //logo位置
  private Bitmap logo;                              //logo图片
  private Bitmap takePhoto;                         //拍照按钮图片

  private String supportText = "本技术由示例科技支持";    //版权信息
  private int supportTextSize = 40;                 //版权信息文字大小
  private int errorTipTextSize = 40;                //错误提示文字大小
  private String pointErrorText = "缺角，请放置到屏幕中间";  //缺角提示
  private String angleErrorText = "变形过大，请放正一点";  //变形提示
  private String areaErrorText = "距离太远，请靠近屏幕一些";  //面积太小提示  当切边后图片过小
  private String reflectiveErrorText = "图像有反光，请调整光线";  //反光提示
  private String foucesErrorText = "图像模糊，请调整距离";

  /** 按钮绘制工具 */
  private final Torch mTorch;                       //闪光按钮
  private final Back mBack;                         //返回按钮
  private final Photo mPhoto;                       //获取该识别卡片的demo

  /**
   * All four rectangles are in screen pixels, taken from screen in the constructor. Torch, photo
   * and back use them both to place their drawing and to test touches; mCameraRect is used only
   * for touches.
   */
  private Rect mTorchRect, mBackRect, mPhotoRect , mCameraRect;   //按钮区域
  private final Context mContext;
  private boolean mShowPhoto = false;               //是否显示示例模板
  private float mScale = 1;
  private int tipMarginTop = 400;
  private String tipText = "不要再相似背景环境使用";
  private int tipTextSize = 40;
  private int tipTextColor = 0xFFFFFF;
  private boolean mShowLogo = true;

  /**
   * Full display size including decorations. drawQuad uses it as the outer border of the dimmed
   * area.
   */
  private Point screen = null;
  private final Drawable mTipDrawable;
  private boolean takeClose = false;
  private boolean out = false;
  private boolean angleError = false;
  private boolean isReflective = false;
  private boolean isFocusOk = false;

  /**
   * Eight values, the x/y pairs of the left-top, right-top, left-bottom and right-bottom corners,
   * in the order drawQuad reads them. While this is null nothing is dimmed.
   */
  private double[] vertexData;

  /**
   * Static, so all instances share one torch state. onTouchEvent reads it to decide whether a
   * press turns the flashlight on or off.
   */
  public static boolean bLight = false;


  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    // mContext must be assigned first because getRealScreenSize reads it, and screen must be known
    // before the rectangles below are built.
    screen = getRealScreenSize();
    
    if (RecCardManager.getInstance().isNative()){   // 非自定义模式下
      // In native mode the frame extends past every screen edge by a twentieth of the width. For
      // example, a width of 1080 gives an offset of 54 and a rect of (-54, -54, 1134, height +
      // 54).
      int offset = screen.x / 20; ;
      rect = new Rect(-offset, -offset, screen.x + offset,screen.y + offset);
    } else{
      rect = new Rect(0, 0, screen.x , screen.y);
    }

    mShowPhoto = RecCardManager.getInstance().isShowPhoto();

    // The scale is relative to a density of 1.5. For example, density 3.0 gives 2.0, which draws
    // the 60 px buttons at 120 px; the touch rectangles below are scaled alike.
    mScale = getResources().getDisplayMetrics().density / 1.5f;

    int logoResourseId = ViewUtil.getResourseIdByName("drawable","dalravex_logo");
    logo = BitmapFactory.decodeResource(getResources(), logoResourseId);
    logoPoint = new Point();
    int takePhotoId = ViewUtil.getResourseIdByName("drawable","dalravex_bt_takephoto");
    takePhoto = BitmapFactory.decodeResource(getResources(),takePhotoId);

    /** 取得控制文案 */
    pointErrorText = RecCardManager.getInstance().getPointErrorText();
    areaErrorText = RecCardManager.getInstance().getAreaErrorText();
    angleErrorText = RecCardManager.getInstance().getAngleErrorText();

    /** 根据缩放率计算按钮大小    绘制闪光按钮*/
    mTorch = new Torch(BUTTON_WIDTH_HEIGHT * mScale, BUTTON_WIDTH_HEIGHT * mScale);
    mBack = new Back(BUTTON_WIDTH_HEIGHT * mScale, BUTTON_WIDTH_HEIGHT * mScale);
    mPhoto = new Photo(BUTTON_WIDTH_HEIGHT * mScale, BUTTON_WIDTH_HEIGHT * mScale);

    /** 取得按钮触屏区域 */
    mTorchRect = ViewUtil.rectGivenCenter(new Point(BUTTON_WIDTH_HEIGHT * 2,
        BUTTON_WIDTH_HEIGHT + 30), (int) (BUTTON_WIDTH_HEIGHT * mScale), (int) (BUTTON_WIDTH_HEIGHT * mScale));
    // Button centres use unscaled offsets and only their sizes take mScale. Every centre has x
    // 120; torch sits at y 90, back at screen height minus 90 (1830 on a 1920-high screen), and
    // photo at mid-height.
    mBackRect = ViewUtil.rectGivenCenter(new Point(BUTTON_WIDTH_HEIGHT * 2,
        screen.y - BUTTON_WIDTH_HEIGHT - 30), (int) (BUTTON_WIDTH_HEIGHT * mScale), (int) (BUTTON_WIDTH_HEIGHT * mScale));
    mPhotoRect = ViewUtil.rectGivenCenter(new Point(BUTTON_WIDTH_HEIGHT * 2,
        screen.y / 2), (int) (BUTTON_WIDTH_HEIGHT * mScale), (int) (BUTTON_WIDTH_HEIGHT * mScale));
    // Centred so that its left edge lies 500 px left of the screen's right edge and it is
    // vertically centred, which matches where onDraw draws the bitmap. The two line up only while
    // the view is as wide as screen.x.
    mCameraRect = ViewUtil.rectGivenCenter(new Point(screen.x - 500 + takePhoto.getWidth() / 2, screen.y / 2),
        takePhoto.getWidth(),takePhoto.getHeight());

    // Resetting the shared flag means the first torch press on a new view calls enableFlashlight.
    bLight = false;

    //绘制提示
    int tipBackId = ViewUtil.getResourseIdByName("drawable","dalravex_view_tipsbackground");
    mTipDrawable = getResources().getDrawable(tipBackId);

    //获取自定义提示信息
    tipMarginTop = RecCardManager.getInstance().getTipMarginTop();
    tipText = RecCardManager.getInstance().getTipText();
    tipTextSize = RecCardManager.getInstance().getTipTextSize();
    tipTextColor = RecCardManager.getInstance().getTipTextColor();
  }

  /**
   * Multiplies by density and adds 0.5 before truncating, which rounds positive values. For
   * example, 24 dp at density 3.0 gives 72.5, which becomes 72.
   */
  public static int dip2px(Context context,float fDip){
    final float fScale = context.getResources().getDisplayMetrics().density;
    return (int)(fDip * fScale + 0.5f);
  }

  /**
   * Inverse of dip2px with the same rounding. For example, 100 px at density 2.75 gives 36.36 +
   * 0.5, which becomes 36.
   */
  public static int px2dip(Context context, float pxValue){
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int)(pxValue / scale + 0.5f);
  }
  
  /**
   * Layers are painted in this order: dimmed area, buttons, tip, take-photo bitmap, logo, then
   * error banners on top. For banners, isFocusOk wins over isReflective, and only when both are
   * false can the takeClose, out and angleError banners appear. The raising setters keep at most
   * one of those three true.
   */
  @Override
  public void onDraw(Canvas canvas) {

    // 绘制暗区域
    if(vertexData != null){
      // A new Paint is made on each frame. Alpha 0xA0 is 160 of 255, so the area outside the card
      // is darkened by about 63%.
      Paint paint = new Paint();
      paint.setColor(Color.BLACK);
      paint.setAlpha(0xA0);
      paint.setAntiAlias(true);// 设置画笔的锯齿效果
      paint.setStyle(Paint.Style.FILL);
      drawQuad(canvas,vertexData,paint);
    }

    //绘制闪光按钮
    if (mTorch != null && RecCardManager.getInstance().isNative()) {
      // Moves the origin to the centre of the torch rectangle so the Torch is drawn where it is
      // touched. save/restore keep the translation from reaching later layers.
      canvas.save();
      canvas.translate(mTorchRect.exactCenterX(), mTorchRect.exactCenterY()); 
      mTorch.draw(canvas,mContext);
      canvas.restore();
    }

    //绘制示例按钮
    if (mShowPhoto && RecCardManager.getInstance().isNative()){
      canvas.save();
      canvas.translate(mPhotoRect.exactCenterX(), mPhotoRect.exactCenterY());
      mPhoto.draw(canvas,mContext);
      canvas.restore();
    }

    //绘制返回按钮
    if (mBack != null && RecCardManager.getInstance().isNative()) {
      canvas.save();
      canvas.translate(mBackRect.exactCenterX(), mBackRect.exactCenterY());
      mBack.draw(canvas, mContext);
      canvas.restore();
    }

    //绘制提示
    if (RecCardManager.getInstance().isShowTip()) {
      canvas.save();
      Paint tipPaint = new Paint();
      tipPaint.setTextAlign(Paint.Align.CENTER);
      tipPaint.setColor(tipTextColor);
      tipPaint.setTextSize(tipTextSize);
      // tipMarginTop is used as a horizontal offset from the left edge. After the -90 rotation the
      // text runs bottom to top, and centre alignment places its middle at half the view height.
      canvas.translate(tipMarginTop, getHeight() / 2.0f);
      canvas.rotate(-90);
      canvas.drawText(tipText, 0, 0, tipPaint);
      canvas.restore();
    }

    if (activity.isShowTakePhoto()){
      canvas.save();
      Paint cameraPaint = new Paint();
      // Left edge 500 px in from the right and vertically centred. mCameraRect in the constructor
      // is built from the same numbers so touches line up.
      canvas.translate(getWidth() - 500, getHeight() / 2.0f - takePhoto.getHeight() / 2.0f);
      canvas.drawBitmap(takePhoto,0,0,cameraPaint);
      canvas.restore();
    }

    //绘制 logo
    if (RecCardManager.getInstance().isShowLogo()){
      canvas.save();
      Paint logoPaint = new Paint();
      logoPaint.setTextAlign(Paint.Align.CENTER);
      logoPaint.setColor(Color.WHITE);
      logoPaint.setTextSize(supportTextSize);
      canvas.translate(getWidth() - 150, getHeight() / 2.0f);
      canvas.rotate(-90);
      canvas.drawText(supportText, 0, 0, logoPaint);
      // Estimates half the text width as characters × size / 2 (12 characters at 40 gives 240) and
      // adds the logo width, so the logo ends about where the centred text starts. y puts the
      // logo's centre at -supportTextSize/2, roughly the middle of the text above its baseline.
      int x = supportText.length() * supportTextSize / 2 + logo.getWidth();
      int y = (logo.getHeight() + supportTextSize) / 2;
      canvas.drawBitmap(logo,-x,-y,logoPaint);
      canvas.restore();
    }

    //图像模糊提示
    if (isFocusOk) {
      Paint errorPaint = new Paint();
      errorPaint.setColor(Color.RED);
      errorPaint.setTextSize(errorTipTextSize);
      errorPaint.setTextAlign(Paint.Align.CENTER);

      // Text bounds are measured around the baseline origin and shifted left by half their width
      // to match CENTER alignment. They are then padded by twice the text size on each side and
      // half the size above and below. With size 40 and 300 px of text, the backdrop is 460 px
      // wide and 40 px taller than the text.
      Rect rect = new Rect();
      errorPaint.getTextBounds(foucesErrorText, 0, foucesErrorText.length(), rect);
      rect.offset(-rect.width()/2,0);
      rect.set(rect.left-errorTipTextSize*2, rect.top - errorTipTextSize/2,
          rect.right+errorTipTextSize*2, rect.bottom + errorTipTextSize/2);

      canvas.save();
      canvas.translate(getWidth()/2,getHeight()/2);
      // Turns the banner to suit the device: 0° for landscape-left, 180° for landscape-right, and
      // -90° for both portrait values.
      switch (orientation){
        case ORIENTATION_LANDSCAPE_LEFT:
          canvas.rotate(0);
          break;
        case ORIENTATION_LANDSCAPE_RIGHT:
          canvas.rotate(-180);
          break;
        case ORIENTATION_PORTRAIT:
          canvas.rotate(-90);
          break;
        case ORIENTATION_PORTRAIT_UPSIDE_DOWN:
          canvas.rotate(-90);
          break;
      }

      mTipDrawable.setBounds(rect);
      mTipDrawable.draw(canvas);
      canvas.drawText(foucesErrorText,0,0,errorPaint);
      canvas.restore();

    }else if(isReflective){
      Paint errorPaint = new Paint();
      errorPaint.setColor(Color.RED);
      errorPaint.setTextSize(errorTipTextSize);
      errorPaint.setTextAlign(Paint.Align.CENTER);

      Rect rect = new Rect();
      errorPaint.getTextBounds(reflectiveErrorText, 0, reflectiveErrorText.length(), rect);
      rect.offset(-rect.width()/2,0);
      rect.set(rect.left-errorTipTextSize*2, rect.top - errorTipTextSize/2,
          rect.right+errorTipTextSize*2, rect.bottom + errorTipTextSize/2);

      canvas.save();
      canvas.translate(getWidth()/2,getHeight()/2);
      switch (orientation){
        case ORIENTATION_LANDSCAPE_LEFT:
          canvas.rotate(0);
          break;
        case ORIENTATION_LANDSCAPE_RIGHT:
          canvas.rotate(-180);
          break;
        case ORIENTATION_PORTRAIT:
          canvas.rotate(-90);
          break;
        case ORIENTATION_PORTRAIT_UPSIDE_DOWN:
          canvas.rotate(-90);
          break;
      }

      mTipDrawable.setBounds(rect);
      mTipDrawable.draw(canvas);
      canvas.drawText(reflectiveErrorText,0,0,errorPaint);
      canvas.restore();

    }else{
      //距离太远
      if (takeClose) {

        // This banner and the two after it are each drawn on their own at the same centre. They
        // overlap only if more than one flag is true, which the raising setters avoid.
        Paint errorPaint = new Paint();
        errorPaint.setColor(Color.RED);
        errorPaint.setTextSize(errorTipTextSize);
        errorPaint.setTextAlign(Paint.Align.CENTER);

        Rect rect = new Rect();
        errorPaint.getTextBounds(areaErrorText, 0, areaErrorText.length(), rect);
        rect.offset(-rect.width()/2,0);
        rect.set(rect.left-errorTipTextSize*2, rect.top - errorTipTextSize/2,
                rect.right+errorTipTextSize*2, rect.bottom + errorTipTextSize/2);

        canvas.save();
        canvas.translate(getWidth()/2,getHeight()/2);
        switch (orientation){
          case ORIENTATION_LANDSCAPE_LEFT:
            canvas.rotate(0);
            break;
          case ORIENTATION_LANDSCAPE_RIGHT:
            canvas.rotate(-180);
            break;
          case ORIENTATION_PORTRAIT:
            canvas.rotate(-90);
            break;
          case ORIENTATION_PORTRAIT_UPSIDE_DOWN:
            canvas.rotate(-90);
            break;
        }
        mTipDrawable.setBounds(rect);
        mTipDrawable.draw(canvas);
        canvas.drawText(areaErrorText,0,0,errorPaint);
        canvas.restore();
      }
      //缺角
      if (out) {
        Paint errorPaint = new Paint();
        errorPaint.setColor(Color.RED);
        errorPaint.setTextSize(errorTipTextSize);
        errorPaint.setTextAlign(Paint.Align.CENTER);

        Rect rect = new Rect();
        errorPaint.getTextBounds(pointErrorText, 0, pointErrorText.length(), rect);
        rect.offset(-rect.width()/2,0);
        rect.set(rect.left - errorTipTextSize*2, rect.top - errorTipTextSize/2,
            rect.right + errorTipTextSize*2, rect.bottom + errorTipTextSize/2);

        canvas.save();
        canvas.translate(getWidth()/2,getHeight()/2);
        switch (orientation){
          case ORIENTATION_LANDSCAPE_LEFT:
            canvas.rotate(0);
            break;
          case ORIENTATION_LANDSCAPE_RIGHT:
            canvas.rotate(-180);
            break;
          case ORIENTATION_PORTRAIT:
            canvas.rotate(-90);
            break;
          case ORIENTATION_PORTRAIT_UPSIDE_DOWN:
            canvas.rotate(-90);
            break;
        }
        mTipDrawable.setBounds(rect);
        mTipDrawable.draw(canvas);
        canvas.drawText(pointErrorText,0,0,errorPaint);
        canvas.restore();
      }
      //图像变形
      if (angleError) {
        Paint errorPaint = new Paint();
        errorPaint.setColor(Color.RED);
        errorPaint.setTextSize(errorTipTextSize);
        errorPaint.setTextAlign(Paint.Align.CENTER);

        Rect rect = new Rect();
        errorPaint.getTextBounds(angleErrorText, 0, angleErrorText.length(), rect);
        rect.offset(-rect.width()/2,0);
        rect.set(rect.left - errorTipTextSize*2, rect.top - errorTipTextSize/2,
            rect.right + errorTipTextSize*2, rect.bottom + errorTipTextSize/2);

        canvas.save();
        canvas.translate(getWidth()/2,getHeight()/2);
        switch (orientation){
          case ORIENTATION_LANDSCAPE_LEFT:
            canvas.rotate(0);
            break;
          case ORIENTATION_LANDSCAPE_RIGHT:
            canvas.rotate(-180);
            break;
          case ORIENTATION_PORTRAIT:
            canvas.rotate(-90);
            break;
          case ORIENTATION_PORTRAIT_UPSIDE_DOWN:
            canvas.rotate(-90);
            break;
        }
        mTipDrawable.setBounds(rect);
        mTipDrawable.draw(canvas);
        canvas.drawText(angleErrorText,0,0,errorPaint);
        canvas.restore();
      }
      if (!takeClose && !angleError && !out) {
      }
    }
  }

  /**
   * Builds one path that walks from the origin through the quad corners and back, then around the
   * screen border. The quad is traced clockwise on screen and the border anticlockwise, so under
   * the default winding fill the inside of the quad gets winding zero and stays clear. Reversing
   * either loop would dim the card as well.
   */
  private void drawQuad(Canvas canvas,double[] quad , Paint paint){
    canvas.save();
    // Array order is lt, rt, lb, rb, so the outline below visits indexes 0-1, 2-3, 6-7, 4-5 to go
    // around the card's edge.
    PointF ltPoint = new PointF((float)quad[0] , (float) quad[1]);
    PointF rtPoint = new PointF((float)quad[2], (float)quad[3]);
    PointF lbPoint = new PointF((float)quad[4],(float)quad[5]);
    PointF rbPoint = new PointF((float)quad[6],(float)quad[7]);

    Path whiteRectPath = new Path();
    whiteRectPath.moveTo(0,0);
    whiteRectPath.lineTo(ltPoint.x , ltPoint.y);
    whiteRectPath.lineTo(rtPoint.x,rtPoint.y);
    whiteRectPath.lineTo(rbPoint.x,rbPoint.y);
    whiteRectPath.lineTo(lbPoint.x,lbPoint.y);
    whiteRectPath.lineTo(ltPoint.x,ltPoint.y);
    whiteRectPath.lineTo(0,0);
    whiteRectPath.lineTo(0,screen.y);
    whiteRectPath.lineTo(screen.x,screen.y);
    whiteRectPath.lineTo(screen.x,0);
    whiteRectPath.lineTo(0,0);
    whiteRectPath.setLastPoint(0,0);
    whiteRectPath.close();

    Path whiteLinePath = new Path();
    whiteLinePath.moveTo(ltPoint.x,ltPoint.y);
    whiteLinePath.lineTo(rtPoint.x,rtPoint.y);
    whiteLinePath.lineTo(rbPoint.x,rbPoint.y);
    whiteLinePath.lineTo(lbPoint.x,lbPoint.y);
    whiteLinePath.lineTo(ltPoint.x,ltPoint.y);
    whiteLinePath.setLastPoint(ltPoint.x,ltPoint.y);
    whiteLinePath.close();
    
    // A quad with any coordinate exactly zero is treated as no detection, and neither the dimming
    // nor the outline is drawn.
    if(quad[0] == 0 || quad[1] == 0 || quad[2] == 0 || quad[3] == 0 || quad[4] == 0 || quad[5] == 0 || quad[6] == 0 || quad[7] == 0){
    }else{
      canvas.drawPath(whiteRectPath,paint);
      // The outline turns red only for the distance, corner and distortion errors. The reflection
      // and focus flags leave it white.
      if(out || takeClose || angleError){
        paint.setColor(Color.RED);
      }else{
        paint.setColor(Color.WHITE);
      }
      paint.setAlpha(500);
      paint.setStrokeWidth(6);
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawPath(whiteLinePath , paint);
    }
  }

  /**
   * invalidate must run on the UI thread. From other threads postInvalidate is the call that
   * schedules a redraw.
   */
  public void drawViewfinder() {
    invalidate();
  }

  /**
   * Only ACTION_DOWN is handled, and the first matching button in the order torch, back, photo,
   * camera wins. The method returns false in every case, so the view receives no further events of
   * that gesture. A NullPointerException inside ends handling with false.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    try {
      // 只处理按下事件
      switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          Point touchPoint = new Point((int) ev.getX(), (int) ev.getY());
          // Square centred on the press, sized by BUTTON_TOUCH_TOLERANCE, and intersected with
          // each button rectangle.
          Rect touchRect = ViewUtil.rectGivenCenter(touchPoint, BUTTON_TOUCH_TOLERANCE, BUTTON_TOUCH_TOLERANCE);

          // touch torch
          if (mTorchRect != null && Rect.intersects(mTorchRect, touchRect) && RecCardManager.getInstance().isNative()) {
            DebugLog.d("torch touched");
            // Toggles the flashlight from the shared flag and then requests a redraw.
            if(bLight){
              CameraManager.get().disableFlashlight();
              bLight = false;
            }else{
              CameraManager.get().enableFlashlight();
              bLight = true;
            }
            postInvalidate();
          }
          //touch back
          else if (mBackRect != null && Rect.intersects(mBackRect, touchRect) && RecCardManager.getInstance().isNative()) {
            // The cancel status is set before nativeOnDetected, so that call already sees
            // SCAN_CANCEL, and the activity is finished last.
            RecCardManager.getInstance().setStatus(Status.SCAN_CANCEL);
            RecCardManager.getInstance().nativeOnDetected();
            activity.finish();
          }
          //touch photo
          else if (mPhotoRect != null && Rect.intersects(mPhotoRect, touchRect) && mShowPhoto && RecCardManager.getInstance().isNative()){
            activity.onPhotoBtnClickID();
          }
          //touch camera
          else if(mCameraRect != null && Rect.intersects(mCameraRect,touchRect) && activity.isShowTakePhoto()){
            activity.takePhoto();
          }
          break;
        default:
          break;
      }
    } catch (NullPointerException e) {
      return false;
    }
    return false;
  }

  /**
   * Starts from getMetrics sizes, which exclude system decorations. On API 14 to 16 it reads
   * getRawWidth/getRawHeight by reflection, and on 17 or later getRealSize. If a reflective call
   * throws, the metrics values are kept.
   */
  public Point getRealScreenSize(){
    Display display = ((WindowManager)mContext.getSystemService(mContext.WINDOW_SERVICE)).getDefaultDisplay();

    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    int x = 0, y = 0;
    x = dm.widthPixels;
    y = dm.heightPixels;

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        // includes window decorations (statusbar bar/menu bar)
    	if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
			try {
				x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
				y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
			} catch (Exception e) {
			}
		} else if (Build.VERSION.SDK_INT >= 17) {
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
				x = realSize.x;
				y = realSize.y;
			} catch (Exception e) {
			}
		}
    }
    
    return new Point(x,y);
  }

  public void setActivity(CaptureActivity activity){
    this.activity = activity;
  }

  /**
   * Stores the caller's array as is and does not redraw; drawViewfinder must follow. In custom
   * mode at least eight values are needed, and the corners are handed on as lt, rt, rb, lb (A, B,
   * D, C), which is the order going around the card.
   */
  public void setQuad(double quad[]){
    this.vertexData = quad;
    if(RecCardManager.getInstance().isCustom()){
        PointF pointA,pointB,pointC,pointD;
        pointA = new PointF((float)quad[0],(float)quad[1]);
        pointB = new PointF((float)quad[2],(float)quad[3]);
        pointC = new PointF((float)quad[4],(float)quad[5]);
        pointD = new PointF((float)quad[6],(float)quad[7]);
      RecCardManager.getInstance().customDrawRect(pointA,pointB,pointD,pointC);
    }
  }

  /**
   * Raising one error clears the other two. The full flag set and current orientation go to the
   * custom handler in custom mode.
   */
  public void takeClose(){
    this.takeClose = true;
    this.out = false;
    this.angleError = false;
    if(RecCardManager.getInstance().isCustom()){
      RecCardManager.getInstance().imageOnError(isFocusOk,isReflective,takeClose,out,angleError,orientation);
    }
  }
  
  /**
   * Clears only the distance flag and reports the new flag set in custom mode.
   */
  public void isClose(){
    this.takeClose = false;
    if(RecCardManager.getInstance().isCustom()){
      RecCardManager.getInstance().imageOnError(isFocusOk,isReflective,takeClose,out,angleError,orientation);
    }
  }

  /**
   * Makes the corner error the only one of the three that is set.
   */
  public void isOut(){
    this.out = true;
    this.takeClose = false;
    this.angleError = false;
    if(RecCardManager.getInstance().isCustom()){
      RecCardManager.getInstance().imageOnError(isFocusOk,isReflective,takeClose,out,angleError,orientation);
    }
  }
  
  /**
   * Clears only the corner flag; the distance and distortion flags stay as they were.
   */
  public void notOut(){
    this.out = false;
    if(RecCardManager.getInstance().isCustom()){
      RecCardManager.getInstance().imageOnError(isFocusOk,isReflective,takeClose,out,angleError,orientation);
    }
  }

  /**
   * Does not redraw or notify the custom handler. The new value takes effect at the next onDraw
   * and the next error report.
   */
  public void setOrientation(int orientation){
    this.orientation = orientation;
  }

  /**
   * Clears only the distortion flag and reports in custom mode.
   */
  public void angleOk(){
    this.angleError = false;
    if(RecCardManager.getInstance().isCustom()){
      RecCardManager.getInstance().imageOnError(isFocusOk,isReflective,takeClose,out,angleError,orientation);
    }
  }

  /**
   * Makes the distortion error the only one of the three that is set.
   */
  public void angleError(){
    this.angleError = true;
    this.takeClose = false;
    this.out = false;
    if(RecCardManager.getInstance().isCustom()){
      RecCardManager.getInstance().imageOnError(isFocusOk,isReflective,takeClose,out,angleError,orientation);
    }
  }

  /**
   * Writes the shared static flag, so it changes torch toggling for every instance.
   */
  public void setbLight(boolean b){
    bLight = b;
  }

  /**
   * Neither this nor setfocus redraws or reports. Their values reach the custom handler only with
   * the next error setter call.
   */
  public void setReflective(boolean b){
    this.isReflective = b;
  }

  /**
   * When true, onDraw shows the blur banner in place of every other banner.
   */
  public void setfocus(boolean b){
    this.isFocusOk = b;
  }
  
}

/*
 * Draws a camera-scanning overlay and turns taps on its on-screen buttons into torch, photo and
 * exit actions. Each onDraw reads the framing rectangle from CameraManager, advances a vertical
 * scan line across it, dims everything outside it, draws corner marks, tip text, an optional logo
 * line and the buttons, then schedules a redraw of just the frame area. onDraw also stores the
 * button rectangles that onTouchEvent later hit-tests, so touches do nothing until one draw has
 * run. Styling comes from VEManager at construction, and setActivity must be called before the
 * back or photo buttons can act.
 */
package dalravex.vecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the scan line animation and the torch, photo and back buttons.
 *
 */
public final class ViewfinderView extends View {
	
  private static final String TAG = ViewfinderView.class.getSimpleName();
  private static final int BUTTON_TOUCH_TOLERANCE = 20;
  /**
   * 刷新界面的时间
   */
  private static final long ANIMATION_DELAY = 10L;
  private static final int OPAQUE = 0xFF;
  /**
   * Ratio of screen density to 1.5 that scales text and buttons; density 3.0 gives 2.0, so a
   * 60-unit button becomes 120 px.
   */
  private  float mScale = 1.0f;
  /**
   * Horizontal offset of the scan line from frame.left, grown by LINE_SPEED on every draw and
   * reset to 0 once the line would pass the right edge.
   */
  private int lineStep=0;
  private final int LINE_WIDTH=4;
  private final int LINE_SPEED = 16;
  /**
   * 画笔对象的引用
   */
  private final Paint paint;
  private Context mContext;
  private CaptureActivity activity;
  /**
   * 边角颜色
   */
  private final int frameColor;
  private final int maskColor;
  

  /**
   * 提示文字
   */
  private final String tipText;
  private final int tipColor;
  private final float tipTextSize;
  
  private boolean mShowLogo = true;
  private boolean mShowPhoto = true;
  
  
  private final int supportColor;
  private final String supportText;
  private final float supportTextSize;
  
  /**
   * Read for its width and height whenever the logo line is drawn, so setLogo must run before the
   * first draw when logo display is on.
   */
  private Bitmap logo;
  
  private final Torch mTorch;
  private final Back mBack;
  private final Photo mPhoto;
  
  private Rect mTorchRect;
  private Rect mBackRect;
  private Rect mPhotoRect;
  
  private static final int BUTTON_WIDTH_HEIGHT = 60;
  private static final float SUPPORT_FONT_SIZE = 22;
  
  /**
   * Static, so the torch state is shared by every instance and survives the activity; the
   * constructor resets it to off.
   */
  public static boolean bLight = false;
  /**
   * 扫描线
   */
  private Drawable lineDrawable;
  private Rect mlineRect = new Rect();

  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext=context;
    //屏幕缩放因子
    mScale = mContext.getResources().getDisplayMetrics().density / 1.5f;
    // Initialize these once for performance rather than calling them every time in onDraw().
    paint = new Paint();
    getResources();
    maskColor = Color.parseColor("#60000000");
    frameColor =VEManager.getInstance().getScanFrameColor();
    tipText = VEManager.getInstance().getTipText();
    tipColor = VEManager.getInstance().getScanTipTextColor();
    tipTextSize = VEManager.getInstance().getScanTipTextSize() * mScale;
    
    mShowLogo = VEManager.getInstance().isShowLogo();
    mShowPhoto = VEManager.getInstance().isShowPhoto();

    
    supportColor = Color.WHITE;
    supportText =  new String( "本技术由示例科技提供");
    supportTextSize = SUPPORT_FONT_SIZE * mScale;
    // All three buttons get the same scaled square size as the rectangles onDraw hit-tests.
    mTorch = new Torch(BUTTON_WIDTH_HEIGHT* mScale,BUTTON_WIDTH_HEIGHT* mScale);
    mBack = new Back(BUTTON_WIDTH_HEIGHT* mScale,BUTTON_WIDTH_HEIGHT* mScale);
    mPhoto = new Photo(BUTTON_WIDTH_HEIGHT* mScale,BUTTON_WIDTH_HEIGHT* mScale);

    bLight = false;
    // The scan-line drawable is looked up by name in the package reported by VEManager rather than
    // through a compiled resource id.
    int resourseIdByName = ViewUtil.getResourseIdByName(VEManager.getInstance().getPackageName(), "drawable", "dalravex_view_scan_line");
    lineDrawable=context.getResources().getDrawable(resourseIdByName);
  }
  /**
   * Adds 0.5 before truncating to round; 10.5 dp at density 1.5 gives 15.75 + 0.5 = 16.25, so 16
   * px.
   */
  public static int dip2px(Context context, float dpValue) {   
	    final float scale = context.getResources().getDisplayMetrics().density;   
	    return (int) (dpValue * scale + 0.5f);   
	}  
	  
  /**
   * Same rounding in reverse; 100 px at density 3.0 gives 33.33 + 0.5, so 33 dp.
   */
  public static int px2dip(Context context, float pxValue) {   
	    final float scale = context.getResources().getDisplayMetrics().density;   
	    return (int) (pxValue / scale + 0.5f);   
	}  
  
  @Override
  public void onDraw(Canvas canvas) {
    Rect frame = CameraManager.get().getFramingRect();
    // Before the camera reports a framing rectangle nothing is drawn and no redraw is scheduled,
    // so the animation only starts from an outside invalidate.
    if (frame == null) {
      return;
    }
    // Button centres sit halfway between the screen edge and frame.left; the vertical offsets use
    // the unscaled 60 + 30, so the torch centre is always 90 px from the top, e.g. (100, 90) when
    // frame.left is 200.
    mTorchRect = ViewUtil.rectGivenCenter(new Point(frame.left/2, BUTTON_WIDTH_HEIGHT+30), (int)(BUTTON_WIDTH_HEIGHT*mScale) ,(int)(BUTTON_WIDTH_HEIGHT*mScale));  
    Point screenSize = getRealScreenSize();
    mBackRect  = ViewUtil.rectGivenCenter(new Point(frame.left/2, screenSize.y-BUTTON_WIDTH_HEIGHT-30), (int)(BUTTON_WIDTH_HEIGHT*mScale) ,(int)(BUTTON_WIDTH_HEIGHT*mScale));
    mPhotoRect = ViewUtil.rectGivenCenter(new Point(frame.left/2, screenSize.y/2), (int)(BUTTON_WIDTH_HEIGHT*mScale) ,(int)(BUTTON_WIDTH_HEIGHT*mScale));
    lineStep += LINE_SPEED;
    // With a 600 px wide frame the line is drawn while lineStep is below 596; at 592 it is drawn,
    // the next step 608 resets it to 0 and that frame draws no line.
    if( lineStep < (frame.right - frame.left -LINE_WIDTH)){
    	//draw line
    	canvas.save();
        mlineRect.set(frame.left+lineStep, frame.top+0, frame.left + LINE_WIDTH+lineStep,frame.bottom);
        lineDrawable.setBounds(mlineRect);
		lineDrawable.draw(canvas);
        canvas.restore();
    }else{
    	lineStep = 0;
    }

	  //Draw the exterior (i.e. outside the framing rect) darkened
	    int width = canvas.getWidth();
	    int height = canvas.getHeight();
	    //四个边角对应的长度
	    int CornerLength = (frame.right-frame.left)/20;
	    canvas.save();
	    paint.setColor(maskColor);
	    // The four mask rectangles cover above, left, right and below the frame; the +1 offsets
	    // leave the frame's right and bottom edge rows undimmed.
	    canvas.drawRect(0, 0, width, frame.top, paint);
	    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
	    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
	    canvas.drawRect(0, frame.bottom + 1, width, height, paint);
	    paint.setColor(frameColor);
	    // Each corner is an L made of two filled rectangles: one CornerLength long and 10 px
	    // thick, one 10 px wide and CornerLength tall.
	    canvas.drawRect(frame.left, frame.top, frame.left + CornerLength + 1, frame.top
	            + 10 + 1, paint);
	    canvas.drawRect(frame.left, frame.top, frame.left + 10 + 1, frame.top
	            + CornerLength + 1, paint);
	    canvas.drawRect(frame.right - CornerLength, frame.top, frame.right + 1,
	            frame.top + 10 + 1, paint);
	    canvas.drawRect(frame.right - 10, frame.top, frame.right + 1, frame.top
	            + CornerLength + 1, paint);
	    canvas.drawRect(frame.left, frame.bottom - 10, frame.left + CornerLength + 1,
	            frame.bottom + 1, paint);
	    canvas.drawRect(frame.left, frame.bottom - CornerLength, frame.left + 10 + 1,
	            frame.bottom + 1, paint);
	    canvas.drawRect(frame.right - CornerLength, frame.bottom - 10, frame.right + 1,
	            frame.bottom + 1, paint);
	    canvas.drawRect(frame.right - 10, frame.bottom - CornerLength, frame.right
	            + 1, frame.bottom + 1, paint);
	    
	    if (tipText != null) {
	    	paint.setTextAlign(Paint.Align.CENTER);
	    	paint.setColor(tipColor);
		    paint.setTextSize(tipTextSize);
		    // This translation stays on the canvas after the tip is drawn, so the logo block's
		    // translate below is relative to it: the support text lands at frame.top + h/3 + 2h/3
		    // - size, i.e. supportTextSize above frame.bottom, centred horizontally.
		    canvas.translate(frame.left+frame.width()/2,frame.top+1*(frame.height())/3);
			canvas.drawText(tipText, 0, 0, paint);
	    }
	    if (supportText != null && mShowLogo) {
	    	canvas.save();
	    	paint.setTextAlign(Paint.Align.CENTER);
	    	paint.setColor(supportColor);
		    paint.setTextSize(supportTextSize);
		    canvas.translate(0,frame.height()*2/3 - supportTextSize);
			canvas.drawText( supportText , 0, 0, paint);
			
			// Approximates the text as length times text size wide, so the logo's right edge ends
			// where the centred text begins; with 10 characters at 44 px, x is 220 plus the logo
			// width.
			int x = (int)(supportText.length()*supportTextSize/2) + logo.getWidth() ;
			// Placing the logo top at -(logoHeight + size)/2 centres the logo vertically on the
			// text, whose glyphs sit roughly between -size and the baseline at 0.
			int y = (int)(logo.getHeight()+supportTextSize)/2;
			canvas.drawBitmap( logo, - x, -y, paint);
			canvas.restore();
	    }
	    	
	    if (mTorch != null) {
	    	// This restore pops the save from the mask step, undoing the tip translation, so each
	    	// button is drawn with the origin at its own rectangle's centre.
	    	canvas.restore();
	    	canvas.save();
	    	canvas.translate(mTorchRect.exactCenterX(), mTorchRect.exactCenterY());
	   	    mTorch.draw(canvas,mContext);
	    }
	    if (mShowPhoto){
			canvas.restore();
			canvas.save();
			canvas.translate(mPhotoRect.exactCenterX(), mPhotoRect.exactCenterY());
			Log.i("RECT", ""+mPhotoRect.exactCenterX() + mPhotoRect.exactCenterY());
		    mPhoto.draw(canvas,mContext);
	    }
	    
	    if (mBack != null) { 
	    	canvas.restore();
	    	canvas.save();
	    	canvas.translate(mBackRect.exactCenterX(), mBackRect.exactCenterY());
	    	Log.i("RECT",""+mBackRect.exactCenterX()+ mBackRect.exactCenterY());
	   	    mBack.draw(canvas,mContext);

	    	// Closes the last save; each later restore/save pair only swaps one button translation
	    	// for the next.
	    	canvas.restore();
	    }
	    // Request another update at the animation interval, but don't repaint the entire viewfinder mask.
	    postInvalidateDelayed(ANIMATION_DELAY,
	                          frame.left,
	                          frame.top,
	                          frame.right,
	                          frame.bottom);
  }

  public void drawViewfinder() {
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
	  try{
	  // Only ACTION_DOWN is handled; because the method returns false, Android sends no later
	  // events of that gesture to this view.
	  int action = event.getAction() & MotionEvent.ACTION_MASK;  
	  
	  if ( action == MotionEvent.ACTION_DOWN) {  
			 final int x = (int) event.getX();  
	         final int y = (int) event.getY();  
	         // The touch becomes a 20 px square around the finger, and a button fires if that
	         // square overlaps its rectangle, giving some slack for near misses.
	         Rect rect=ViewUtil.rectGivenCenter(new Point(x, y), BUTTON_TOUCH_TOLERANCE, BUTTON_TOUCH_TOLERANCE);  
			 if ( (mTorchRect !=null) && Rect.intersects(mTorchRect, rect) ) {  
				 // Toggles the flashlight through CameraManager and mirrors the new state into the
				 // shared flag and the torch's drawing.
				 if(bLight){
					 CameraManager.get().disableFlashlight();
					 bLight = false;
				 }else{
					 CameraManager.get().enableFlashlight();
					 bLight = true;
				 }
				 mTorch.setOn(bLight);
			 }
			 else if ( (mBackRect !=null) && Rect.intersects(mBackRect, rect) ){  
				 // Status 1 is reported to VEManager and its detection callback runs before the
				 // activity closes.
				 VEManager.getInstance().setStatus(1);
				 VEManager.getInstance().onCardDectected();
				 activity.finish();
				 
			 }
			 else if ( (mPhotoRect !=null) && Rect.intersects(mPhotoRect, rect) && mShowPhoto){  
				 activity.onPhotoBtnClickVE();
			 }
	  }
	       	      
	  }catch(java.lang.NullPointerException e){
		  //Do nothing
	  }
	  return false;
  }  
  
  public void drawResultBitmap(Bitmap bmp) {

    invalidate();
  }
  
  public void setLogo(Bitmap logo) {
	  this.logo = logo;
  }
  
  /**
   * Starts from getMetrics, then on API 14 to 16 reads the raw size through reflection and on API
   * 17 and later calls getRealSize; if reflection fails, the metrics values are kept.
   */
  public Point getRealScreenSize(){  
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
		DisplayMetrics dm = new DisplayMetrics();  
		display.getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN_MR1){  
			try {  
				Method mGetDisplayRawHeight =    Display.class.getMethod("getRawHeight");   
				screenHeight = ((Integer) mGetDisplayRawHeight.invoke(display)).intValue();   
				Method mGetDisplayRawWidth = Display.class.getMethod("getRawWidth");   
				screenWidth =  ((Integer) mGetDisplayRawWidth.invoke(display)).intValue();   
			} catch (Exception e) {   } 
		}
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1){  
			try {   
				Method realSizeMethod =    Display.class.getMethod("getRealSize",Point.class);   
				Point screeSize = new Point();   
				realSizeMethod.invoke(display,screeSize);   
				screenHeight = screeSize.y;   
				screenWidth = screeSize.x;   
			} catch (Exception e) {    
			}
		}
		Point size = new Point(screenWidth,screenHeight);
		return  size;
  }
  		public void setActivity(CaptureActivity act){
  			this.activity = act;
  		}
  		void setbLight(boolean b){
  			bLight = b;
  		}
}

/*
 * Draws an overlay on top of the camera preview and reacts to taps on its buttons. onDraw reads
 * the current scan type from DomCardManager and picks one of two layouts. The first is a fixed
 * framing rectangle with a moving scan line and corner marks. The second darkens the screen around
 * detected quadrilaterals and outlines them, or draws only buttons and text when outlining is off.
 * Error flags set by setErrorInfo and reset by clear choose the tip text and the outline colour,
 * and setQuad supplies the vertex data. The button rectangles used as hit areas by onTouchEvent
 * are computed while drawing, so they exist only after a layout has been drawn; the select-mode
 * button cycles through the three scan types.
 */
package dalravex.carddom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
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

import dalravex.carddom.DomCardManager.ScanType;
import dalravex.domUtils.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the scan line
 * animation.
 */
public final class ViewfinderView extends View {

	/**
	 * Orientation codes passed to setOrientation; drawDefaultQuad uses them to rotate the tip
	 * text, and any other value leaves the tip unrotated.
	 */
	public static final int ORIENTATION_LANDSCAPE_LEFT = 1;

	public static final int ORIENTATION_LANDSCAPE_RIGHT = 2;

	public static final int ORIENTATION_PORTRAIT = 3;

	public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 4;

	/**
	 * 最小触摸大小
	 */
	private static final int BUTTON_TOUCH_TOLERANCE = 20;

	/**
	 * Button side length before scaling; it is multiplied by mScale wherever a button rectangle is
	 * built.
	 */
	private static final int BUTTON_WIDTH_HEIGHT = 60;

	/**
	 * 不透明度
	 */
	private static final int OPAQUE = 0xFF;

	private static final float SUPPORT_FONT_SIZE = 22.0f;

	/**
	 * Milliseconds between redraws of the framing region, which moves the scan line.
	 */
	private static final long ANIMATION_DELAY = 10L;

	/**
	 * 引导字体提示大小
	 */
	private float GUIDE_FONT_SIZE = 24.0f;

	/**
	 * Text drawn next to the logo, shown only when DomCardManager.isShowLogo() returns true.
	 */
	private String supportText = "本技术由示例科技支持";

	/**
	 * logo字体大小
	 */
	private int supportTextSize = 40;

	/**
	 * Tip messages; getTips picks at most one of them, in a fixed priority order.
	 */
	private String pointErrorText = "缺角，请放置到屏幕中间";
	private String angleErrorText = "变形过大，请放正一点";
	private String areaErrorText = "距离太远，请靠近屏幕一些";
	private String reflectiveErrorText = "图像有反光，请调整光线";
	private String focusErrorText = "图像模糊，请调整距离";
	private String coverErrorText = "图像有遮挡，请调整";

	/**
	 * 是否显示拍照按钮
	 */
	private boolean mShowPhoto = false;

	/**
	 * 是否启用选边模式
	 */
	private boolean useSelectMode = true;

	/**
	 * 灯光
	 */
	public static boolean bLight = false;

	/**
	 * 屏幕缩放倍数
	 */
	private float mScale = 1;

	/**
	 * 屏幕大小
	 */
	private Point screen = null;

	/**
	 * 是否太远
	 */
	private boolean isFar = false;

	/**
	 * 是否缺角
	 */
	private boolean isOut = false;

	/**
	 * 是否变形过大
	 */
	private boolean isAngleError = false;

	/**
	 * 是否有反光
	 */
	private boolean isReflective = false;

	/**
	 * 清晰度
	 */
	private boolean isFocusError = false;

	/**
	 * 是否有遮挡
	 */
	private boolean isCover = false;

	/**
	 * Float text size derived in the constructor as SUPPORT_FONT_SIZE times mScale and used by the
	 * default-scan layout; the quad layout uses the int supportTextSize instead.
	 */
	private float supportTextsize = 40.0f;

	private String tipText = "tip";

	/**
	 * 扫描线当前偏移
	 */
	private int lineStep = 0;

	/**
	 * Height of the scan-line strip, in pixels.
	 */
	private final int LINE_WIDTH = 4;// 线的宽

	/**
	 * Pixels the scan line moves down per frame.
	 */
	private final int LINE_SPEED = 16;//每次滚动的像素

	/**
	 * Paint for the quad layout; it is reset before each use because drawQuad leaves stroke
	 * settings on it.
	 */
	private Paint mPaint = new Paint();

	private Rect mBounds = new Rect();

	/**
	 * mPath holds the darkened area around the quads; innerPath holds the quad outlines drawn on
	 * top of it.
	 */
	private Path mPath = new Path();
	private Path innerPath = new Path();

	/**
	 * 屏幕东文
	 */
	private Context mContext;

	/**
	 * 遮盖层
	 */
	private final Paint paint;

	/**
	 * 半透明黑色
	 */
	private final int maskColor;

	/**
	 * Colour of the corner marks in the default-scan layout.
	 */
	private final int frameColor;

	/**
	 * 显示技术支持颜色
	 */
	private final int supportColor;

	/**
	 * 激光线位置
	 */
	private Rect mlineRect;

	/**
	 * 边缘提示文字大小
	 */
	private int errorTipTextSize;

	/**
	 * 边缘提示文字颜色
	 */
	private int errorTipTextColor;

	/**
	 * 扫描线图片
	 */
	private Drawable lineDrawable;

	/**
	 * 屏幕范围（四周外扩）
	 */
	private final Rect rect;

	/**
	 * 技术支持logo
	 */
	private Bitmap logo;

	/**
	 * 拍照方向
	 */
	private int orientation;

	/**
	 * 拍照按钮缓存
	 */
	private Bitmap takePhoto;

	/**
	 * 闪光灯
	 */
	private final Torch mTorch;

	/**
	 * 后退按钮
	 */
	private final Back mBack;

	/**
	 * 拍照按钮
	 */
	private final Photo mPhoto;

	/**
	 * 定位按钮
	 */
	private final QuadMode mQuadMode;

	/**
	 * 闪光灯按钮位置
	 */
	private Rect mTorchRect;

	/**
	 * 回退按钮位置
	 */
	private Rect mBackRect;

	/**
	 * 拍照按钮位置
	 */
	private Rect mPhotoRect;

	/**
	 * 定位按钮位置
	 */
	private Rect mQuadModeRect;

	/**
	 * 相机按钮位置
	 */
	private Rect mCameraRect;

	/**
	 * 四边形数据
	 */
	private float[] vertexData;

	/**
	 * 扫描框架
	 */
	private Rect frame;

	/**
	 * 回退床按钮坐标
	 */
	private Point backPoint;

	/**
	 * 拍照按钮坐标
	 */
	private Point photoPoint;

	/**
	 * 闪光灯按钮坐标
	 */
	private Point torchPoint;

	/**
	 * Background drawn behind the tip text in the quad layout, sized to the measured text plus
	 * padding.
	 */
	private final Drawable mTipDrawable;

	/**
	 * This constructor is used when the class is built from an XML resource.
	 *
	 * @param context
	 *            The Context in which we are running
	 * @param attrs
	 *            The AttributeSet from which to take our configuration
	 */
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// Initialize these once for performance rather than calling them every time in onDraw().
		screen = getRealScreenSize();
		// One twentieth of the screen width; for a 1080-pixel-wide screen this gives 54, so rect
		// reaches 54 pixels past each screen edge.
		int inset = screen.x / 20;

		paint = new Paint();

		maskColor = Color.parseColor("#60000000");

		frameColor = Color.parseColor("#FF1A6CC7");

		supportColor = Color.WHITE;

		mlineRect = new Rect();

		// Tip text size and colour come from DomCardManager and are read once, so later changes
		// there do not affect this view.
		errorTipTextSize = DomCardManager.getInstance().getErrorTextSize();
		errorTipTextColor = DomCardManager.getInstance().getErrorTextColor();

		// Drawables are looked up by name inside the package reported by DomCardManager rather
		// than through generated resource ids.
		int lineID = ViewUtil.getResourseIdByName(DomCardManager.getInstance()
				.getPackageName(), "drawable", "dalravex_view_scan_line");
		lineDrawable = context.getResources().getDrawable(lineID);

		rect = new Rect(-inset, -inset, screen.x + inset, screen.y + inset);

		// The photo-button and select-mode switches are read once here; later changes in
		// DomCardManager have no effect on this view.
		mShowPhoto = DomCardManager.getInstance().isShowPhoto();

		useSelectMode = DomCardManager.getInstance().isUseSelectMode();

		// Scale is relative to a density of 1.5, so density 3.0 gives mScale 2.0 and 120-pixel
		// buttons.
		mScale = getResources().getDisplayMetrics().density / 1.5f;

		this.supportTextsize = SUPPORT_FONT_SIZE * mScale;

		int logoID = ViewUtil.getResourseIdByName(DomCardManager.getInstance()
				.getPackageName(), "drawable", "dalravex_logo1");
		logo = BitmapFactory.decodeResource(getResources(), logoID);

		int photoID = ViewUtil.getResourseIdByName(DomCardManager.getInstance()
				.getPackageName(), "drawable", "dalravex_bt_takephoto");
		takePhoto = BitmapFactory.decodeResource(getResources(), photoID);

		mTorch = new Torch(mScale * BUTTON_WIDTH_HEIGHT, mScale
				* BUTTON_WIDTH_HEIGHT, context);
		mBack = new Back(mScale * BUTTON_WIDTH_HEIGHT, mScale
				* BUTTON_WIDTH_HEIGHT, context);
		mPhoto = new Photo(mScale * BUTTON_WIDTH_HEIGHT, mScale
				* BUTTON_WIDTH_HEIGHT, context);

		mQuadMode = new QuadMode(mScale * 60, mScale * 60, context);

		// The select-mode button is centred 120 pixels from the left and 180 × mScale pixels above
		// the bottom of the screen.
		Point center = new Point(120, (int) (screen.y - mScale * 60 * 3));
		mQuadModeRect = ViewUtil.rectGivenCenter(center, mScale * BUTTON_WIDTH_HEIGHT, mScale * BUTTON_WIDTH_HEIGHT);

		// The centre passed in is the point at half the width and three quarters of the height,
		// shifted left and up by half the bitmap's size.
		mCameraRect = ViewUtil.rectGivenCenter(new Point((screen.x >> 1)
				- takePhoto.getWidth() / 2, (screen.y >> 1) + screen.y / 4
				- takePhoto.getHeight() / 2), takePhoto.getWidth(),
				takePhoto.getHeight());

		/**
		 * 关闭闪光灯
		 */
		bLight = false;

		int tipDrawable = ViewUtil.getResourseIdByName(DomCardManager
				.getInstance().getPackageName(), "drawable",
				"dalravex_view_tipsbackground");

		mTipDrawable = getResources().getDrawable(tipDrawable);

	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel; 10.25 dp at density 2.0 gives
	 * 21.0, which truncates to 21.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The same rounding applied in reverse; 45 px at density 2.0 gives 22.5 + 0.5, which truncates
	 * to 23.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// If the scan type matches none of the three cases, only the select-mode button below is
		// drawn.
		if(DomCardManager.getInstance().getScanType() == ScanType.SCAN_QUAD){
			drawDefaultQuad(canvas,true);
		}else if(DomCardManager.getInstance().getScanType() == ScanType.DEFAULT_QUAD){
			drawDefaultScan(canvas);
		}else if(DomCardManager.getInstance().getScanType() == ScanType.NO_SCAN_QUAD){
			drawDefaultQuad(canvas,false);
		}

		if (useSelectMode) {
			/**
			 * 绘制小按钮
			 */
			paint.setColor(Color.GREEN);
			// The select-mode button is drawn last, on top of either layout, with its origin at
			// the centre of mQuadModeRect.
			canvas.save();
			canvas.translate(mQuadModeRect.exactCenterX(),
					mQuadModeRect.exactCenterY());
			mQuadMode.draw(canvas, mContext);
			canvas.restore();
		}
	}

	/**
	 * 绘制默认的扫描框
	 *
	 * @param canvas
	 */
	private void drawDefaultScan(Canvas canvas){
		// This local value shadows the field and queries the display again on every frame.
		Point screen = getRealScreenSize();
		// The framing rectangle is cached after the first non-null result; until CameraManager
		// provides one, nothing is drawn and the button hit areas stay unset.
		if (frame == null) {
			frame = CameraManager.get().getFramingRect();
		}
		if (frame == null) {
			return;
		}

		// Button centres are fixed on the first frame, halfway between the top of the screen and
		// the top of the frame; back is on the left, photo in the middle and torch on the right.
		if (backPoint == null) {
			backPoint = new Point(120, frame.top / 2);
		}

		if (photoPoint == null) {
			photoPoint = new Point(screen.x / 2, frame.top / 2);
		}

		if (torchPoint == null) {
			torchPoint = new Point(screen.x - 120, frame.top / 2);
		}

		mTorchRect = ViewUtil.rectGivenCenter(torchPoint,
				mScale * BUTTON_WIDTH_HEIGHT, mScale * BUTTON_WIDTH_HEIGHT);

		mBackRect = ViewUtil.rectGivenCenter(backPoint, mScale
				* BUTTON_WIDTH_HEIGHT, mScale * BUTTON_WIDTH_HEIGHT);

		mPhotoRect = ViewUtil.rectGivenCenter(photoPoint, mScale
				* BUTTON_WIDTH_HEIGHT, mScale * BUTTON_WIDTH_HEIGHT);

		// Each frame moves the line down 16 pixels. With a 400-pixel frame the line is drawn while
		// lineStep is below 396, so from step 16 up to 384; at step 400 it resets to 0 and draws
		// nothing for that frame. Each draw ends by scheduling a redraw of only the frame area
		// after ANIMATION_DELAY, which keeps the loop going.
		lineStep += LINE_SPEED;
		if (lineStep < frame.bottom - frame.top - LINE_WIDTH) {
			mlineRect
					.set(frame.left, frame.top + lineStep, frame.right, frame.top
							+ LINE_WIDTH + lineStep);
			lineDrawable.setBounds(mlineRect);
			lineDrawable.draw(canvas);
		} else {
			lineStep = 0;
		}

		// Four rectangles darken everything outside the frame; the +1 offsets leave the frame's
		// right and bottom edge pixels unmasked.
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, getWidth(), frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, getWidth(),
				frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, getWidth(), getHeight(), paint);

		paint.setColor(frameColor);

		/**
		 * 绘制四个角
		 */
		int length = ((frame.bottom - frame.top) / 20);
		// Each corner is two bars, one length long and 11 pixels thick, where length is one
		// twentieth of the frame height; a 400-pixel frame gives 20-pixel arms.
		canvas.drawRect(frame.left, frame.top, frame.left + length + 1, frame.top
				+ 10 + 1, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 10 + 1, frame.top
				+ length + 1, paint);

		canvas.drawRect(frame.right - length, frame.top, frame.right + 1, frame.top
				+ 10 + 1, paint);
		canvas.drawRect(frame.right - 10, frame.top, frame.right + 1, frame.top
				+ length + 1, paint);

		canvas.drawRect(frame.left, frame.bottom - 10, frame.left + length + 1,
				frame.bottom + 1, paint);
		canvas.drawRect(frame.left, frame.bottom - length, frame.left + 10 + 1,
				frame.bottom + 1, paint);

		canvas.drawRect(frame.right - length, frame.bottom - 10, frame.right + 1,
				frame.bottom + 1, paint);
		canvas.drawRect(frame.right - 10, frame.bottom - length, frame.right + 1,
				frame.bottom + 1, paint);

		// This outer save is balanced by the first restore in the torch block; mTorch is a final
		// field set in the constructor, so that block always runs.
		canvas.save();
		// getTips returns an empty string when no flag is set, never null, so this block runs on
		// every frame and simply draws nothing visible when there is no error.
		tipText = getTips();
		if (tipText != null) {
			canvas.save();
			paint.reset();
			paint.setTextAlign(Align.CENTER);
			paint.setColor(errorTipTextColor);
			paint.setTextSize(errorTipTextSize);
			// The tip is placed right of the frame's centre, at mid-height, and rotated 90 degrees
			// so that it reads along the long side of the screen.
			canvas.translate(getWidth() - frame.width() / 3 - frame.left,
					getHeight() >> 1);
			canvas.rotate(90f);
			canvas.drawText(tipText, 0, 0, paint);
			canvas.restore();
		}

		if (supportText != null
				&& DomCardManager.getInstance().isShowLogo()) {
			canvas.save();
			paint.reset();
			paint.setTextAlign(Align.CENTER);
			paint.setColor(supportColor);
			paint.setTextSize(supportTextsize);

			// The support text is drawn 40 pixels inside the frame's left edge and rotated like
			// the tip.
			canvas.translate(frame.left + (supportTextSize), getHeight() >> 1);
			canvas.rotate(90f);
			canvas.drawText(supportText, 0, 0, paint);

			// The logo goes before the centred text; half the text width is estimated as
			// characters × size / 2, so 10 characters at size 33 put the logo 165 pixels plus its
			// own width left of the centre.
			int x = (int) (supportText.length() * supportTextsize / 2);
			x += logo.getWidth();
			int y = (int) ((logo.getHeight() + supportTextsize) / 2);
			canvas.drawBitmap(logo, -x, -y, paint);

			canvas.restore();
		}

		/**
		 * 绘制小按钮
		 */
		if (mTorch != null) {
			// Buttons are drawn rotated 90 degrees about their centres, matching the rotated text.
			canvas.restore();
			canvas.save();
			canvas.translate(mTorchRect.exactCenterX(), mTorchRect.exactCenterY());
			canvas.rotate(90f);
			mTorch.draw(canvas, mContext);
			canvas.restore();
		}

		if (mShowPhoto) {
			canvas.save();
			canvas.translate(mPhotoRect.exactCenterX(), mPhotoRect.exactCenterY());
			canvas.rotate(90f);
			mPhoto.draw(canvas, mContext);
			canvas.restore();
		}

		/**
		 * 绘制小按钮
		 */
		if (mBack != null) {
			canvas.save();
			canvas.translate(mBackRect.exactCenterX(), mBackRect.exactCenterY());
			canvas.rotate(90f);
			mBack.draw(canvas, mContext);
			canvas.restore();
		}

		/**
		 * 10毫秒后刷新界面
		 */
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
				frame.right, frame.bottom);
	}

	/**
	 * 得到提示文本
	 *
	 * @return
	 */
	private String getTips() {
		String smallText = "";
		// Priority when several flags are set: focus, reflective, missing corner, too far, angle,
		// cover; for example, far and cover together give areaErrorText.
		smallText = isFocusError ? focusErrorText : isReflective ? reflectiveErrorText
				: isOut ? pointErrorText : isFar ? areaErrorText
						: isAngleError ? angleErrorText
								: isCover ? coverErrorText : smallText;
		return smallText;
	}

	/**
	 * 绘制四边形的扫描
	 */
	private void drawDefaultQuad(Canvas canvas,boolean isscan) {
		// In the quad layout the buttons sit along the top edge at 60 × mScale pixels down, with
		// back on the left, photo in the middle and torch on the right, and they are not rotated.
		mTorchRect = ViewUtil.rectGivenCenter(new Point((int) (screen.x - mScale * 60), (int) (mScale * 60)), mScale * 60, mScale * 60);

		mBackRect = ViewUtil.rectGivenCenter(new Point((int) (mScale * 60), (int) (mScale * 60)), mScale * 60, mScale * 60);

		mPhotoRect = ViewUtil.rectGivenCenter(new Point(((screen.x) >> 1), (int) (mScale * 60)), mScale * 60, mScale * 60);

		// The darkening mask and the outline are drawn only after setQuad has provided data.
		if (vertexData != null) {
			mPaint.reset();
			mPaint.setColor(Color.BLACK);
			mPaint.setAlpha(160);
			mPaint.setStyle(Paint.Style.FILL);
			drawQuad(canvas, vertexData, mPaint,isscan);
		}

		if (mShowPhoto) {
			canvas.save();
			canvas.translate(mPhotoRect.exactCenterX(), mPhotoRect.exactCenterY());
			mPhoto.draw(canvas, mContext);
			canvas.restore();
		}

		/**
		 * 绘制小按钮
		 */
		canvas.save();
		canvas.translate(mTorchRect.exactCenterX(), mTorchRect.exactCenterY());
		mTorch.draw(canvas, mContext);
		canvas.restore();

		/**
		 * 绘制小按钮
		 */
		canvas.save();
		canvas.translate(mBackRect.exactCenterX(), mBackRect.exactCenterY());
		mBack.draw(canvas, mContext);
		canvas.restore();

		// setActivity must have been called before a quad layout is drawn, because activity is
		// used here.
		if (activity.isShowTakePhoto()) {
			canvas.save();
			mPaint.reset();
			canvas.translate(mCameraRect.exactCenterX(), mCameraRect.exactCenterY());
			canvas.drawBitmap(takePhoto, 0, 0, mPaint);
			canvas.restore();
		}

		if (DomCardManager.getInstance().isShowLogo()) {
			canvas.save();
			mPaint.reset();
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setColor(supportColor);
			mPaint.setTextSize(supportTextSize);

			// The logo text is centred horizontally, 150 pixels above the bottom edge, using the
			// int size of 40.
			canvas.translate((getWidth() >> 1),
					getHeight() - 150);
			canvas.rotate(0f);
			canvas.drawText(supportText, 0, 0, mPaint);

			// Multiplication binds tighter than the shift, so this is half of characters × size:
			// 10 characters at size 40 give 200, plus the logo width.
			int x = (supportText.length() * supportTextSize >> 1);
			x += logo.getWidth();
			int y = (logo.getHeight() + supportTextSize) >> 1;
			canvas.drawBitmap(logo, -x, -y, mPaint);

			canvas.restore();
		}

		/**
		 * 绘制提示文本
		 */
		String tipText = getTips();
		if (!tipText.equals("")) {
			mPaint.reset();
			mPaint.setColor(errorTipTextColor);
			mPaint.setTextSize(errorTipTextSize);
			mPaint.setTextAlign(Align.CENTER);

			// The text bounds are measured from the origin and then shifted left by half their
			// width, because the text is drawn centre-aligned at the origin.
			mBounds.set(0, 0, 0, 0);
			mPaint.getTextBounds(tipText, 0, tipText.length(), mBounds);
			mBounds.offset(-mBounds.width() / 2, 0);
			// Padding is twice the text size on each side and half the text size above and below;
			// with size 30 and a 300-pixel text, the box runs from −210 to 210 horizontally.
			mBounds.set(mBounds.left - errorTipTextSize * 2, mBounds.top
					- (errorTipTextSize >> 1), mBounds.right + errorTipTextSize
					* 2, mBounds.bottom + (errorTipTextSize >> 1));

			canvas.save();
			canvas.translate(getWidth() >> 1, getHeight() >> 1);

			// The canvas is already at the view centre, so each rotation turns the tip and its
			// background about that centre.
			switch (orientation) {
				case ORIENTATION_LANDSCAPE_LEFT:
					canvas.rotate(-270f);
					break;
				case ORIENTATION_LANDSCAPE_RIGHT:
					canvas.rotate(-90f);
					break;
				case ORIENTATION_PORTRAIT:
					canvas.rotate(0f);
					break;
				case ORIENTATION_PORTRAIT_UPSIDE_DOWN:
					canvas.rotate(-180f);
					break;
			}

			mTipDrawable.setBounds(mBounds);
			mTipDrawable.draw(canvas);

			canvas.drawText(tipText, 0, 0, mPaint);
			canvas.restore();
		}
	}

	/**
	 * 绘制边框
	 *
	 * @param canvas
	 * @param quad
	 * @param paint
	 */
	private void drawQuad(Canvas canvas, float[] quad, Paint paint,boolean isscan) {
		// Vertex data must be a non-empty multiple of eight floats, that is, four x,y pairs per
		// quad; anything else draws nothing.
		if ((quad.length % 8 != 0) || quad.length == 0) {
			return;
		}

		if (isscan){
			// An all-zero first quad counts as no detection, and the method returns before drawing
			// either the mask or the outline.
			if(quad[0] == 0 && quad[1] == 0 && quad[2] == 0 && quad[3] == 0 &&
					quad[4] == 0 && quad[5] == 0 && quad[6] == 0 && quad[7] == 0){
				return ;
			}
			canvas.save();
			mPath.reset();
			// Each quad becomes four edges, p0→p1, p1→p2, p2→p3 and p3→p0, stored as start,end
			// pairs. mPath has no moveTo, so its first segment starts at the origin.
			for (int i = 0; i < quad.length / 8; i++) {
				List<PointF> vectorList = new ArrayList<PointF>();
				vectorList.add(new PointF(quad[i * 8 + 0], quad[i * 8 + 1]));
				vectorList.add(new PointF(quad[i * 8 + 2], quad[i * 8 + 3]));
				vectorList.add(new PointF(quad[i * 8 + 2], quad[i * 8 + 3]));
				vectorList.add(new PointF(quad[i * 8 + 4], quad[i * 8 + 5]));
				vectorList.add(new PointF(quad[i * 8 + 4], quad[i * 8 + 5]));
				vectorList.add(new PointF(quad[i * 8 + 6], quad[i * 8 + 7]));
				vectorList.add(new PointF(quad[i * 8 + 6], quad[i * 8 + 7]));
				vectorList.add(new PointF(quad[i * 8 + 0], quad[i * 8 + 1]));

				// The edge index picks which screen borders to clip against. An off-screen
				// endpoint is replaced by where the edge's line crosses that border; for example,
				// from (−100, 50) to (100, 150), crossing x = 0 gives y = 100.
				for (int j = 0; j < vectorList.size() / 2; j++) {
					PointF start = vectorList.get(j * 2);
					PointF end = vectorList.get(j * 2 + 1);
					switch (j) {
						case 0:// 上
							if (start.x < 0) {
								mPath.lineTo(0, getY(start, end, 0));
							}else if (start.y < 0) {
								mPath.lineTo(getX(start, end, 0), 0);
							}else {
								mPath.lineTo(start.x, start.y);
							}

							if (end.x > screen.x) {
								mPath.lineTo(screen.x, getY(start, end, screen.x));
							}else if (end.y < 0){
								mPath.lineTo(getX(start, end, 0), 0);
							}else {
								mPath.lineTo(end.x, end.y);
							}
							break;
						case 1:// 右
							if (start.x > screen.x) {
								mPath.lineTo(screen.x, getY(start, end, screen.x));
							}else if (start.y < 0) {
								mPath.lineTo(getX(start, end, 0), 0);
							}else {
								mPath.lineTo(start.x, start.y);
							}

							if (end.x > screen.x) {
								mPath.lineTo(screen.x, getY(start, end, screen.x));
							}else if (end.y > screen.y){
								mPath.lineTo(getX(start, end, screen.y), screen.y);
							}else {
								mPath.lineTo(end.x, end.y);
							}
							break;
						case 2:// 下
							if (start.x > screen.x) {
								mPath.lineTo(screen.x, getY(start, end, screen.x));
							}else if (start.y > screen.y){
								mPath.lineTo(getX(start, end, screen.y), screen.y);
							}else {
								mPath.lineTo(start.x, start.y);
							}

							if (end.x < 0) {
								mPath.lineTo(0, getY(start, end, 0));
							}else if (end.y > screen.y){
								mPath.lineTo(getX(start, end, screen.y), screen.y);
							}else {
								mPath.lineTo(end.x, end.y);
							}
							break;
						case 3:// 左
							if (start.x < 0) {
								mPath.lineTo(0, getY(start, end, 0));
							}else if (start.y > screen.y){
								mPath.lineTo(getX(start, end, screen.y), screen.y);
							}else {
								mPath.lineTo(start.x, start.y);
							}

							if (end.x < 0) {
								mPath.lineTo(0, getY(start, end, 0));
							}else if (end.y < 0){
								mPath.lineTo(getX(start, end, 0), 0);
							}else {
								mPath.lineTo(end.x, end.y);
							}
							break;
					}
				}

			}

			// The screen outline is appended to the same path, so filling it darkens the screen
			// around the clipped quadrilateral.
			mPath.lineTo(0, 0);
			mPath.lineTo(0, screen.y);
			mPath.lineTo(screen.x, screen.y);
			mPath.lineTo(screen.x, 0);
			mPath.lineTo(0, 0);
			// The final point is pinned to the origin before close(), so the path ends where its
			// implicit start was.
			mPath.setLastPoint(0,0);

			mPath.close();

			innerPath.reset();
			// innerPath keeps the unclipped vertices, one closed loop per quad, and is used only
			// for the stroked outline.
			for (int i = 0; i < quad.length / 8; i++) {
				// 第一点
				innerPath.moveTo(quad[i * 8], quad[i * 8 + 1]);
				innerPath.lineTo(quad[i * 8], quad[i * 8 + 1]);
				// 第二点
				innerPath.lineTo(quad[i * 8 + 2], quad[i * 8 + 3]);
				// 第三点
				innerPath.lineTo(quad[i * 8 + 4], quad[i * 8 + 5]);
				// 第四点
				innerPath.lineTo(quad[i * 8 + 6], quad[i * 8 + 7]);
				// 第一点
				innerPath.lineTo(quad[i * 8], quad[i * 8 + 1]);
			}
			// This moves the last point, the first vertex of the final quad, onto that quad's
			// fourth vertex; close() then draws the edge back to the first vertex.
			innerPath.setLastPoint(quad[quad.length - 2], quad[quad.length - 1]);
			innerPath.close();

			canvas.drawPath(mPath, paint);
			canvas.restore();

		}

		// The outline is white when no error flag is set and red when any one of them is set.
		if (!isAngleError && !isOut && !isFar && !isReflective && !isFocusError && !isCover){
			paint.setColor(Color.WHITE);
		}else {
			paint.setColor(Color.RED);
		}
		paint.setAlpha(500);
		paint.setStrokeWidth(6.0f);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		if (isscan){
			canvas.drawPath(innerPath, paint);
		}
	}

	/**
	 * 绘制核心方法
	 */
	public void drawViewfinder() {
		// invalidate must be called on the UI thread; background threads use the postInvalidate
		// calls elsewhere.
		invalidate();
	}

	/**
	 * 按y求直线上对应的x
	 *
	 * @param start
	 * @param end
	 * @param y
	 * @return
	 */
	private float getX(PointF start, PointF end, float y) {
		// x on the line through start and end at a given y; for a horizontal edge the float
		// division yields infinity or NaN rather than throwing.
		return (y - start.y) * (end.x - start.x) / (end.y - start.y) + start.x;
	}

	/**
	 * 按x求直线上对应的y
	 *
	 * @param start
	 * @param end
	 * @param x
	 * @return
	 */
	private float getY(PointF start, PointF end, float x) {
		// y on the line through start and end at a given x; for a vertical edge the float division
		// yields infinity or NaN.
		return (x - start.x) * (end.y - start.y) / (end.x - start.x) + start.y;
	}

	/**
	 * 触摸事件
	 *
	 * @param event
	 * @return
	 */
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Only ACTION_DOWN is handled. Returning false means Android stops sending this
			// gesture's later events to the view.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// A 20-pixel square around the touch is tested against the buttons in the
					// order torch, back, photo, select mode, and the first one it overlaps wins.
					Rect mClickArea = ViewUtil.rectGivenCenter(new Point((int) event
							.getX(), (int) event.getY()), BUTTON_TOUCH_TOLERANCE,
							BUTTON_TOUCH_TOLERANCE);
					if (mTorchRect != null
							&& Rect.intersects(mTorchRect, mClickArea)) {
						// The static flag mirrors the torch state, so every instance sees each
						// toggle.
						if (bLight) {
							CameraManager.get().disableFlashlight();
							bLight = false;
						} else {
							CameraManager.get().enableFlashlight();
							bLight = true;
						}
						postInvalidate();
					} else if (mBackRect != null
							&& Rect.intersects(mBackRect, mClickArea)) {
						// Back reports a cancelled recognition to the manager before closing the
						// activity.
						DomCardManager.getInstance().setExStatus(
								ExStatus.RECOGNIZE_CANCEL);
						DomCardManager.getInstance().nativeOnDetected();
						activity.finish();
					} else if (mPhotoRect != null
							&& Rect.intersects(mPhotoRect, mClickArea) && mShowPhoto) {
						activity.onPhotoBtnClickID();
					} else if (mQuadModeRect != null
							&& Rect.intersects(mQuadModeRect, mClickArea) && useSelectMode) {
						// Error flags are reset before the mode changes, so tips from the old mode
						// do not carry over.
						clear();

						// Each tap moves to the next mode: DEFAULT_QUAD, then SCAN_QUAD, then
						// NO_SCAN_QUAD, then back to DEFAULT_QUAD.
						if(DomCardManager.getInstance().getScanType() == ScanType.DEFAULT_QUAD){// 点击是从默认的
							LogUtils.i("四边定位");
							DomCardManager.getInstance().setScanType(ScanType.SCAN_QUAD);// 进入四边定位
						}else if(DomCardManager.getInstance().getScanType() == ScanType.SCAN_QUAD){// 点击是从四边定位
							LogUtils.i("无定位");
							DomCardManager.getInstance().setScanType(ScanType.NO_SCAN_QUAD);// 进入完全无定位
						}else if(DomCardManager.getInstance().getScanType() == ScanType.NO_SCAN_QUAD){// 点击是从完全无定位
							LogUtils.i("扫描框");
							DomCardManager.getInstance().setScanType(ScanType.DEFAULT_QUAD);// 进入默认模式
						}
					}
					break;
			}
		} catch (NullPointerException e) {
		}

		return false;
	}

	private CaptureActivity activity;

	/**
	 * Required before any quad-layout draw and before the back or photo buttons are tapped.
	 */
	public void setActivity(CaptureActivity activity) {
		this.activity = activity;
	}

	/**
	 * 设置拍照方向
	 *
	 * @param orientation
	 */
	public void setOrientation(int orientation) {
		// Expected to be one of the ORIENTATION_* constants; the value is also passed to
		// imageOnError by clear.
		this.orientation = orientation;
	}

	/**
	 * The array is kept by reference and read on the next draw; see drawQuad for its length rules.
	 */
	public void setQuad(float[] vertexData) {
		this.vertexData = vertexData;
	}

	/**
	 * 设置错误消息
	 *
	 * @param far
	 * @param out
	 * @param angle
	 * @param reflective
	 * @param focus
	 * @param cover
	 */
	public void setErrorInfo(boolean far, boolean out, boolean angle,
			boolean reflective, boolean focus, boolean cover) {
		// These flags drive getTips, the outline colour and the no-error test in drawQuad; the
		// caller requests the redraw.
		isFar = far;
		isOut = out;
		isAngleError = angle;
		isReflective = reflective;
		isFocusError = focus;
		isCover = cover;
	}

	/**
	 * 清除
	 */
	public void clear() {
		// Besides resetting the flags and scheduling a redraw, in custom mode it reports the
		// all-clear state to DomCardManager; note that the argument order there differs from
		// setErrorInfo.
		isFar = false;
		isOut = false;
		isAngleError = false;
		isReflective = false;
		isFocusError = false;
		isCover = false;
		postInvalidate();
		if (DomCardManager.getInstance().isCustom()) {
			DomCardManager.getInstance().imageOnError(isFocusError,
					isReflective, isFar, isOut, isAngleError, isCover, null,
					orientation);
		}
	}

	public void setbLight(boolean bLight) {
		// Writes the static field, so the change is visible to every instance.
		ViewfinderView.bLight = bLight;
	}

	/**
	 *
	 * @return point.x宽 point.y长
	 */
	public Point getRealScreenSize() {

		// Starts from DisplayMetrics, which can leave out system decoration areas, and then
		// replaces the values with the full display size where the platform offers it; x is the
		// width and y the height.
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int realHeight = dm.heightPixels;
		int realWidth = dm.widthPixels;
		// On API 14 to 16 the raw size is read through reflection; if reflection fails, the
		// metrics values are kept.
		if (Build.VERSION.SDK_INT >= 14
				&& Build.VERSION.SDK_INT < 17) {
			try {
				Method mGetRawHeight = Display.class.getMethod("getRawHeight");
				Method mGetRawWidth = Display.class.getMethod("getRawWidth");
				realHeight = (Integer) mGetRawHeight.invoke(display);
				realWidth = (Integer) mGetRawWidth.invoke(display);
			} catch (Exception e) {
			}
		}
		// On API 17 and above, getRealSize fills in the full size; a failure again leaves the
		// earlier values in place.
		if (Build.VERSION.SDK_INT >= 17) {
			try {
				Point realSize = new Point();
				Method mGetRealSize = Display.class
						.getMethod("getRealSize", Point.class);
				mGetRealSize.invoke(display, realSize);
				realHeight = realSize.y;
				realWidth = realSize.x;
			} catch (Exception e) {
			}
		}

		return new Point(realWidth, realHeight);
	}

}

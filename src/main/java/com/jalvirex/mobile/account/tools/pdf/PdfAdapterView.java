/*
 * Shows a paged document as a horizontal strip of page views, with one current page panned or
 * centred in the viewport and its neighbours laid out beside it. Touch gestures, pinch zoom and
 * Scroller animations never move children directly. Instead they add to the pending offsets
 * xDeviatedLength and yDeviatedLength and request a layout. onLayout then applies those offsets to
 * the current page, switches page once it has slid far enough, moves views beyond one page either
 * side into a recycle list and places the neighbours. Zoom is applied at measure time by scaling
 * each PdfPageView to fit the viewport, times zoomValue.
 */
package com.jalvirex.mobile.account.tools.pdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

public class PdfAdapterView extends AdapterView<PageAdapter> implements
		ScaleGestureDetector.OnScaleGestureListener, Runnable {
	private final String TAG = PdfAdapterView.class.getSimpleName();
	private PageAdapter adapter;

	/**
	 * Attached page views keyed by page index; onLayout trims this to the current page and at most
	 * one neighbour on each side.
	 */
	private SparseArray<View> sparseView = new SparseArray<View>(3);
	/**
	 * Views detached by onLayout, handed back to the adapter as convertView by getConvertView.
	 */
	private LinkedList<View> linkedParent = new LinkedList<View>();

	private int currentPage = 0;
	/**
	 * Zoom factor, kept between 1 and 5 by onScale and multiplied into each page's measured size.
	 */
	private float zoomValue = 1.0f;
	private boolean isScaling = false;
	/**
	 * isScaling covers only the pinch itself, while isTouchScale stays set from onScaleBegin until
	 * ACTION_UP, so panning stays off for the rest of any gesture that contained a pinch.
	 */
	private boolean isTouchScale = false;
	private boolean isPointerDown = false;
	/**
	 * Pending pixel offsets for the current page, added to by the scroll, fling and scale handlers
	 * and consumed and zeroed by the next onLayout.
	 */
	private int xDeviatedLength = 0, yDeviatedLength = 0;

	private ScaleGestureDetector scaleGestureDetector;
	private GestureDetector gestureDetector;
	private final int Fling_Direction_Balance = 0;
	private final int Fling_Derection_Left = 1;
	private final int Fling_Direction_Right = 2;
	private final int Fling_Direction_Top = 3;
	private final int Fling_Direction_Bottom = 4;

	private Scroller scroller;

	/**
	 * Scroller position seen on the previous run() frame, so each frame adds only the delta;
	 * zeroed before every fling or startScroll because both start at 0,0.
	 */
	private int scroolXLength = 0;
	private int scroolYLength = 0;

	public PdfAdapterView(Context context) {
		super(context);
		init(context);
	}

	public PdfAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each pass rescales the existing children with the current zoomValue.
			measureChild(getChildAt(i));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		View currentView = sparseView.get(currentPage);
		if (currentView != null) {
			int deviation = 10;
			// Page switching: with a width of 1000, the next page becomes current once the current
			// page's right edge, plus 10 px of slack and the pending offset, falls below 100; the
			// previous page becomes current once its left edge reaches 900.
			if (currentView.getLeft() + deviation
					+ currentView.getMeasuredWidth()
					+ xDeviatedLength < getWidth() / 10 && currentPage + 1 < adapter.getCount()) {
				currentPage += 1;
			}
			if (currentView.getLeft() - deviation + xDeviatedLength >= getWidth() * 9 / 10
					&& currentPage > 0) {
				currentPage -= 1;
			}
		}

		// Views are added to the recycle list before being detached, so getThePage can reuse them
		// for new neighbours.
		for (int i = 0; i < sparseView.size(); i++) {
			int position = sparseView.keyAt(i);
			if ((position < currentPage - 1) || (position > currentPage + 1)) {
				View removeView = sparseView.get(position);
				Log.v(TAG, "remove:" + position);
				linkedParent.add(removeView);
				removeViewInLayout(removeView);
				sparseView.remove(position);
			}
		}

		View upDateView = getThePage(currentPage);

		int partPage = 20;

		int viewLeft = upDateView.getLeft() + xDeviatedLength;// viewLeft偏移位置
		int viewTop = upDateView.getTop() + yDeviatedLength;

		int viewRight = viewLeft + upDateView.getMeasuredWidth();
		int viewBottom = viewTop + upDateView.getMeasuredHeight();
		// Only the vertical correction is applied here: a page taller than the viewport is kept
		// covering it and a shorter one is centred, while the horizontal position stays free so a
		// page can slide toward its neighbour.
		Rect deviationRect = caculateDevativeLength(viewLeft, viewTop,
				viewRight, viewBottom);
		Point point = caculateOneValue(deviationRect);
		viewTop += point.y;
		viewBottom += point.y;
		// The offsets are consumed here, so a layout with no new input leaves the page where it
		// is.
		xDeviatedLength = 0;
		yDeviatedLength = 0;
		upDateView.layout(viewLeft, viewTop, viewRight, viewBottom);
		if (currentPage > 0) {
			View preView = getThePage(currentPage - 1);// 前一页
			// Neighbours sit 20 px to either side and are centred vertically on the current page.
			int preViewLeft = viewLeft - preView.getMeasuredWidth() - partPage;
			int preViewTop = (viewTop + viewBottom - preView
					.getMeasuredHeight()) / 2;
			int preViewRight = viewLeft - partPage;
			int preViewBottom = (viewTop + viewBottom + preView
					.getMeasuredHeight()) / 2;
			preView.layout(preViewLeft, preViewTop, preViewRight,
					preViewBottom);
		}
		if (currentPage + 1 < adapter.getCount()) {
			View nextView = getThePage(currentPage + 1);// 后一页
			int nextViewLeft = viewRight + partPage;
			int nextViewTop = (viewTop + viewBottom - nextView
					.getMeasuredHeight()) / 2;
			int nextViewRight = viewRight + partPage
					+ nextView.getMeasuredWidth();
			int nextViewBottom = (viewTop + viewBottom + nextView
					.getMeasuredHeight()) / 2;
			nextView.layout(nextViewLeft, nextViewTop, nextViewRight,
					nextViewBottom);
		}
	}

	/**
	 * Returns, per axis, the range of offsets that would make the page cover the viewport: left
	 * and right bound x, top and bottom bound y. When the page is smaller than the viewport, the
	 * range collapses to the centring offset; e.g. width 1000 and a page from 100 to 700 give 300
	 * and -100, both become 100, and the page moves to 200..800.
	 */
	private Rect caculateDevativeLength(int viewLeft, int viewTop,
			int viewRight, int viewBottom) {
		int left = getWidth() - viewRight;
		int right = -viewLeft;
		int top = getHeight() - viewBottom;
		int bottom = -viewTop;

		if (left > right) {
			int value = (left + right) / 2;
			left = value;
			right = value;
		}
		if (top > bottom) {
			int value = (top + bottom) / 2;
			top = value;
			bottom = value;
		}
		return new Rect(left, top, right, bottom);
	}

	/**
	 * Picks the value in the range closest to zero, i.e. the smallest correction; e.g. top -450
	 * and bottom -50 give y = -50, which moves a page whose top is at 50 up to 0.
	 */
	private Point caculateOneValue(Rect devativeLength) {
		int xValue = devativeLength.left;
		int yValue = devativeLength.top;
		xValue = Math.max(0, xValue);
		xValue = Math.min(xValue, devativeLength.right);
		yValue = Math.max(0, yValue);
		yValue = Math.min(yValue, devativeLength.bottom);
		return new Point(xValue, yValue);
	}

	/**
	 * Returns the attached view for page i, or asks the adapter for it, passing a recycled view if
	 * one exists, then attaches and measures it.
	 */
	private View getThePage(int i) {
		View parentView = sparseView.get(i);
		if (parentView == null) {
			View convertView = getConvertView();
			parentView = adapter.getView(i, convertView, this);
			initThePage(i, parentView);
		}
		return parentView;
	}

	private void initThePage(int i, View parentView) {
		ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// addViewInLayout is used because this runs inside onLayout, where addView would request
		// another layout; the view goes in at index 0.
		addViewInLayout(parentView, 0, layoutParams, true);
		sparseView.append(i, parentView);
		measureChild(parentView);
	}

	private void init(Context context) {
		scaleGestureDetector = new ScaleGestureDetector(context, this);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new MyGestureListener());
	}

	/**
	 * Only PdfPageView children are sized. A child not yet measured gets spec 0, which is
	 * UNSPECIFIED, so it takes its own natural size. After that it is scaled to fit the viewport,
	 * times zoomValue. E.g. a 1080x1920 viewport and a 1080x1527 page give factors 1 and about
	 * 1.26, so the fit is 1 and zoom 2 makes the page 2160x3054. Measured again, the fit drops to
	 * 0.5 and the size stays the same apart from rounding.
	 */
	private void measureChild(View parentView) {
		if (parentView instanceof PdfPageView) {
			if (parentView.getMeasuredHeight() == 0
					|| parentView.getMeasuredWidth() == 0) {
				parentView.measure(0, 0);
			} else {
				float widthValue = (float) getWidth()
						/ parentView.getMeasuredWidth();
				float heightValue = (float) getHeight()
						/ parentView.getMeasuredHeight();
				float scollValue = Math.min(widthValue, heightValue);
				int childMeasureWidth = (int) (parentView.getMeasuredWidth()
						* scollValue * zoomValue)
						| MeasureSpec.EXACTLY;
				int childMeasureHeight = (int) (scollValue
						* parentView.getMeasuredHeight() * zoomValue)
						| MeasureSpec.EXACTLY;
				parentView.measure(childMeasureWidth, childMeasureHeight);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event; the gesture detector is skipped during a pinch so
		// scrolling and flinging don't fight the zoom.
		scaleGestureDetector.onTouchEvent(event);
		if (!isScaling) {
			gestureDetector.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running fling or snap animation where it is.
			scroller.forceFinished(true);
			break;
		// Compared against the masked action, this matches any extra pointer going down, which
		// blocks onScroll until a pointer goes up.
		case MotionEvent.ACTION_POINTER_1_DOWN:
			Log.v(TAG, "pointer_1_down");
			isPointerDown = true;
			break;
		case MotionEvent.ACTION_POINTER_1_UP:
			isPointerDown = false;
			break;
		case MotionEvent.ACTION_UP:
			Log.v(TAG, "up");
			isTouchScale = false;
			View upView = sparseView.get(currentPage);
			if (upView != null) {
				// On release the current page snaps into its allowed range, unless a fling started
				// by this gesture is already animating.
				if (scroller.isFinished()) {
					startScroolView(upView);
				}
			}
			break;
		}
		// Returning true keeps every event of the gesture coming to this view.
		return true;
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			// Panning is ignored while another pointer is down, or after a pinch in the same
			// gesture.
			if (isTouchScale || isPointerDown) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
			// distanceX is the previous position minus the new one, so it is subtracted to move
			// the page with the finger.
			xDeviatedLength -= distanceX;
			// On the first page a drag to the right stops with the page's left edge at 0; on the
			// last page a drag to the left stops with its right edge at the view's width.
			if (currentPage == 0 && distanceX < 0
					&& sparseView.get(currentPage).getLeft() + xDeviatedLength >= 0) {
				xDeviatedLength = -sparseView.get(currentPage).getLeft();// 偏移到刚好到view的左位置需要xDeviatedLength为-left;
			} else if (currentPage == adapter.getCount() - 1 && distanceX > 0
					&& sparseView.get(currentPage).getRight() + xDeviatedLength <= getWidth()) {
				xDeviatedLength = getWidth()
						- sparseView.get(currentPage).getRight();
			}
			yDeviatedLength -= distanceY;
			requestLayout();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.v(TAG, "onDoubleTab");
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			Log.v(TAG, "onFling zoomvalue = " + zoomValue);
			View flingView = sparseView.get(currentPage);
			if (flingView == null) {
				return super.onFling(e1, e2, velocityX, velocityY);
			}
			int viewLeft = flingView.getLeft() + xDeviatedLength;
			int viewTop = flingView.getTop() + yDeviatedLength;
			int viewRight = viewLeft + flingView.getMeasuredWidth();
			int viewBottom = viewTop + flingView.getMeasuredHeight();
			Rect flingTrendLength = caculateDevativeLength(viewLeft, viewTop,
					viewRight, viewBottom);
			boolean isScroolInCurrentPage = scrollInCurrentPage(
					flingTrendLength, velocityX, velocityY);
			if (isScroolInCurrentPage) {
				scroolXLength = 0;
				scroolYLength = 0;
				// The scroller starts at 0,0 and is bounded by the allowed offset range, so run()
				// cannot carry the page past its edges.
				scroller.fling(0, 0, (int) velocityX, (int) velocityY,
						flingTrendLength.left, flingTrendLength.right,
						flingTrendLength.top, flingTrendLength.bottom);
				post(PdfAdapterView.this);
			} else {
				if (flingTrendLength.left > 0) {
					View nextPageView = sparseView.get(currentPage + 1);
					if (nextPageView != null) {
						startScroolView(nextPageView);
					}
				} else if (flingTrendLength.right < 0) {
					View prePageView = sparseView.get(currentPage - 1);
					if (prePageView != null) {
						startScroolView(prePageView);
					}
				}
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * Says whether a fling can still move inside the current page. For a horizontal fling with
	 * positive velocity, that holds when the page's left edge is off-screen (range right > 0); the
	 * other directions check the matching bound. A balanced fling must need no correction at all,
	 * and Rect.contains is false for a collapsed range such as a centred page.
	 */
	private boolean scrollInCurrentPage(Rect flingTrendLength,
			float velocityX, float velocityY) {
		int flingDirection = flingDirection(velocityX, velocityY);
		switch (flingDirection) {
		case Fling_Direction_Balance:
			return flingTrendLength.contains(0, 0) ? true : false;
		case Fling_Derection_Left:
			if (flingTrendLength.right > 0) {
				return true;
			}
			break;
		case Fling_Direction_Right:
			if (flingTrendLength.left < 0) {
				return true;
			}
			break;
		case Fling_Direction_Top:
			if (flingTrendLength.bottom > 0) {
				return true;
			}
			break;
		case Fling_Direction_Bottom:
			if (flingTrendLength.top < 0) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Classifies by the dominant axis, which needs more than twice the other speed; e.g. vx 3000
	 * and vy 1000 count as horizontal, while vx 1500 and vy 1000 count as balanced.
	 */
	private int flingDirection(float velocityX, float velocityY) {
		if (Math.abs(velocityX) > Math.abs(velocityY) * 2) {
			return (velocityX > 0 ? Fling_Derection_Left : Fling_Direction_Right);
		} else if (Math.abs(velocityY) > Math.abs(velocityX) * 2) {
			return (velocityY > 0 ? Fling_Direction_Top
					: Fling_Direction_Bottom);
		} else {
			return Fling_Direction_Balance;
		}

	}

	@Override
	public PageAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(PageAdapter adapter) {
		this.adapter = adapter;
		currentPage = 0;
		sparseView.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return sparseView.get(currentPage);
	}

	@Override
	public void setSelection(int position) {

	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Uses the attached current page; the adapter is asked only if it is not attached yet.
		View upDateView = getThePage(currentPage);
		float lastZoom = zoomValue;
		zoomValue = zoomValue * detector.getScaleFactor();
		zoomValue = Math.max(1f, zoomValue);
		zoomValue = Math.min(5f, zoomValue);
		// scale is the ratio actually applied after clamping, so it is 1 once a limit is reached.
		float scale = zoomValue / lastZoom;
		int originDeviation = (int) detector.getFocusX() - upDateView.getLeft()
				+ xDeviatedLength;
		int originHeightVlaue = (int) detector.getFocusY()
				- upDateView.getTop() + yDeviatedLength;
		// Shifts the page so the point under the focus stays roughly in place: a focus 300 px from
		// the page's left edge lands 450 px in at scale 1.5, and the offset of -150 makes up the
		// difference.
		xDeviatedLength = (int) (xDeviatedLength + originDeviation - originDeviation * scale);
		yDeviatedLength = (int) (yDeviatedLength + originHeightVlaue - originHeightVlaue * scale);
		requestLayout();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		Log.v(TAG, "onScaleBegin");
		isScaling = true;
		isTouchScale = true;
		// Offsets are discarded when a pinch starts, so the focus maths begins from the laid-out
		// position.
		xDeviatedLength = 0;
		yDeviatedLength = 0;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// isTouchScale stays set until ACTION_UP.
		isScaling = false;
	}

	/**
	 * Takes the oldest recycled view, or null when none is left.
	 */
	private View getConvertView() {
		if (linkedParent.size() == 0) {
			return null;
		}
		return linkedParent.removeFirst();
	}

	@Override
	public void run() {
		if (!scroller.isFinished()) {
			int x;
			int y;
			scroller.computeScrollOffset();

			x = scroller.getCurrX();
			y = scroller.getCurrY();

			xDeviatedLength += x - scroolXLength;
			yDeviatedLength += y - scroolYLength;
			scroolXLength = x;
			scroolYLength = y;
			requestLayout();
			post(this);
		}
	}

	/**
	 * Animates, over 350 ms, the correction that brings the target view into its allowed range,
	 * using the same offset path as a fling.
	 */
	private void startScroolView(View targetView) {
		int viewLeft = targetView.getLeft() + xDeviatedLength;
		int viewTop = targetView.getTop() + yDeviatedLength;
		int viewRight = viewLeft + targetView.getMeasuredWidth();
		int viewBottom = viewTop + targetView.getMeasuredHeight();
		Rect targetViewScroll = caculateDevativeLength(viewLeft, viewTop,
				viewRight, viewBottom);
		Point targetPoint = caculateOneValue(targetViewScroll);
		if (targetPoint.x != 0 || targetPoint.y == 0) {
			scroolXLength = 0;
			scroolYLength = 0;
			scroller.startScroll(0, 0, targetPoint.x, targetPoint.y, 350);
			post(this);
		}
	}

	/**
	 * Releases every view and nulls both collections; any later layout or touch would dereference
	 * them, so this suits teardown only.
	 */
	public void clear() {
		if (sparseView != null) {
			for (int i = 0; i < sparseView.size(); i++) {
				View parentView = sparseView.get(i);
			}
		}
		sparseView.clear();
		linkedParent.clear();
		removeAllViewsInLayout();
		sparseView = null;
		linkedParent = null;
	}
}

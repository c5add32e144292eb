/*
 * Shows the pages of a PageAdapter side by side, with drag, fling and pinch-zoom. onTouchEvent
 * hands events to a ScaleGestureDetector and a GestureDetector. These only add to the pending
 * offsets xDeviatedLength and yDeviatedLength, or change zoomValue, and then request layout. Each
 * onLayout pass applies and resets the offsets, turns the page when the current one has moved far
 * enough out of view, and parks distant pages for reuse. It then places the current page with its
 * neighbours beside it. Flings and snap-backs run on a Scroller, and run feeds its per-frame
 * movement into the same offsets.
 */
package com.jalvirex.account.v4.android.tools.pdf;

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

public class PdfAdapterView extends AdapterView<PageAdapter> implements ScaleGestureDetector.OnScaleGestureListener,Runnable{

    private final String TAG = PdfAdapterView.class.getSimpleName();

    /**
     * 页面缓存
     */
    private SparseArray<View> sparseView = new  SparseArray<View>(3);

    /**
     * 可复用的页面
     */
    private LinkedList<View> linkedParent = new LinkedList<>();

    /**
     * 当前第几页
     */
    private int currentPage = 0;

    private PageAdapter  adapter;
    /** 缩放手势 */
    private ScaleGestureDetector scaleGestureDetector;
    /** 是否是缩放状态 这个变量存在的必要就是识别缩放，防止缩放的同时移动图片*/
    private boolean isScaling = false;

    /** 当期的缩放值 */
    private float zoomValue = 1.0f;
    /** 是否在进行缩放触摸*/
    private boolean isTouchScale = false;

    /**
     * Set between ACTION_POINTER_DOWN and ACTION_POINTER_UP; onScroll ignores drags while it is
     * set.
     */
    private boolean isPointerDown = false;

    /**
     * x轴 总偏移量
     */
    private int xDeviatedLength = 0;

    /**
     * y轴总偏移量
     */
    private int yDeviatedLength = 0;
    /** 惯性滑动 */
    private Scroller scroller;

    private GestureDetector gestureDetector;

    /**
     * Direction codes returned by flingDirection; Balance means neither axis is more than twice as
     * fast as the other.
     */
    private final int Fling_Direction_Balance = 0;
    /**
     * x轴向左滑动
     */
    private final int Fling_Derection_Left = 1;
    /**
     * x轴向右滑动
     */
    private final int Fling_Direction_Right  = 2;
    /**
     * y轴向上滑动
     */
    private final int Fling_Direction_Top = 3;

    /**
     * y轴向下滑动
     */
    private final int Fling_Direction_Bottom = 4;

    /**
     * scroller 上一次的 x 位置
     */
    private int scroolXLength = 0;

    /**
     * Y counterpart of scroolXLength; both are reset to 0 whenever the scroller restarts from
     * origin (0, 0), so run adds only the movement since the previous frame.
     */
    private int scroolYLength  = 0;

    public PdfAdapterView(Context context) {
        super(context);
        init(context);
    }

    public PdfAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Only PdfPageView children are sized, through measureChild.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int chidCount = getChildCount();

        for(int i=0;i<chidCount;i++){
            View child = getChildAt(i);
            measureChild(child);
        }
    }

    /**
     * Runs after each requestLayout from drag, fling, zoom or adapter change. The order matters:
     * pick the current page from the dragged position, trim the cache around it, then place the
     * pages.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(adapter == null) return;

        View currentView = sparseView.get(currentPage);

        // Example with a width of 1000: the next page becomes current when the dragged right edge
        // plus 10 falls below 100, the previous one when the dragged left edge minus 10 reaches
        // 900; the first and last pages do not turn further.
        if(currentView != null) {
            //平移到下页
            if(currentView.getLeft() + 10 + currentView.getMeasuredWidth() + xDeviatedLength < getWidth() / 10 && currentPage + 1 < adapter.getCount())
                currentPage = currentPage + 1;

            //平移到上页的时候
            if(currentView.getLeft() - 10 + xDeviatedLength >= getWidth() * 9 / 10&& currentPage > 0)
                currentPage = currentPage - 1;
        }

        // Removal uses removeViewInLayout, so no new layout request is raised from inside this
        // pass.
        for(int i=0;i < sparseView.size();i++){
            int key = sparseView.keyAt(i);
            if(key < currentPage - 1 || key > currentPage + 1){
                View view = sparseView.get(key);
                Log.v(TAG,"remove:" + key);
                linkedParent.add(view);
                removeViewInLayout(view);
                sparseView.remove(key);
            }
        }

        View page = getThePage(currentPage);
        int left = page.getLeft() + xDeviatedLength;
        int top = page.getTop() + yDeviatedLength;
        int right = left + page.getMeasuredWidth();
        int bottom = top + page.getMeasuredHeight();

        // Example: a view 100 high and a page from top 30 to bottom 230 give a vertical range of
        // -130 to -30; clamping 0 into it yields -30, moving the top edge up to 0.
        Rect validModel = caculateDevativeLength(left,top,right,bottom);

        //一维化

        Point offsetPoint = caculateOneValue(validModel);

        // Only the vertical correction is added; left and right keep the dragged horizontal
        // position, which the page-turn check reads on the next pass.
        top += offsetPoint.y;

        bottom += offsetPoint.y;

        // The offsets are consumed here, so each drag step, fling frame or zoom shift is applied
        // in one pass only.
        xDeviatedLength = 0;

        yDeviatedLength = 0;

        page.layout(left,top,right,bottom);

        // Neighbours sit 20 pixels to either side, each centred vertically on the current page.
        if(currentPage > 0){
            View lastPage = getThePage(currentPage - 1);
            lastPage.layout(left - lastPage.getMeasuredWidth() - 20 ,(top + bottom - lastPage.getMeasuredHeight())/2,left - 20, (top + bottom + lastPage.getMeasuredHeight())/2);
        }

        if(currentPage + 1 < adapter.getCount()){
            View nextPage = getThePage(currentPage + 1);
            nextPage.layout(right + 20, (top + bottom - nextPage.getMeasuredHeight())/2, right + 20 + nextPage.getMeasuredWidth(), (top + bottom + nextPage.getMeasuredHeight()) / 2);
        }
    }

    /**
     * 计算页面相对本view的可偏移区间
     */
    private Rect caculateDevativeLength(int left, int top, int right, int bottom) {
        // The Rect holds shift limits, not edges: left and right are the smallest and largest
        // horizontal shift that keep the page covering the view. Example: width 100 and a page
        // from -50 to 150 give -50 to 50.
        int offsetXRight = getWidth() - right;
        int offsetXLeft = -left;
        int offsetYTop = getHeight() - bottom;
        int offsetYBottom = -top;
        //当前区间为空的时候，取两端的中点

        if(offsetXRight > offsetXLeft){
            int average = (offsetXLeft + offsetXRight)/2;
            offsetXRight = average;
            offsetXLeft = average;
        }
        if(offsetYTop > offsetYBottom){
            int average = (offsetYTop + offsetYBottom)/2;
            offsetYTop = average;
            offsetYBottom = average;
        }

        Rect validModel = new Rect(offsetXRight,offsetYTop,offsetXLeft,offsetYBottom);

        return validModel;
    }

    /**
     * 一位化定位点
     */
    private Point caculateOneValue(Rect validModel) {
        // Clamping 0 into each range gives the smallest shift that brings the page within its
        // limits, and 0 for a page already inside.
        Point point = new Point();

        point.x = Math.min(Math.max(0,validModel.left),validModel.right );

        point.y = Math.min(Math.max(0,validModel.top),validModel.bottom );

        return point;
    }

    /**
     * 按照本地数据，获取指定位置view
     */
    private View getThePage(int i) {
        // Uncached pages are built by the adapter, reusing a parked view when one is waiting.
        View view = sparseView.get(i);
        if(view == null){
            view =  adapter.getView(i, getConvertView(), this);
            initThePage(i, view);
        }

        return view;
    }

    /**
     * Attaches at index 0 without a layout request, since it runs inside onLayout, then measures
     * the page so its size is ready for placement.
     */
    private void initThePage(int i, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if(layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        addViewInLayout(view,0,layoutParams,true);
        sparseView.append(i,view);
        measureChild(view);
    }

    private void init(Context context) {
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        scroller = new Scroller(context);
        gestureDetector =  new GestureDetector(context,new MyGestureListener());
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // During a pinch, or while a second finger is down, drags do not move the page.
            if(isTouchScale || isPointerDown) return super.onScroll(e1, e2, distanceX, distanceY);

            // distanceX is the previous position minus the current one, so subtracting it moves
            // the page with the finger.
            xDeviatedLength -= distanceX;

            //首页和末页时，水平平移不越过边界
            if(currentPage == 0 && distanceX < 0 && sparseView.get(currentPage).getLeft() + xDeviatedLength >= 0){
                xDeviatedLength = -(sparseView.get(currentPage).getLeft());
            }else if(currentPage == adapter.getCount() -1 && distanceX > 0 && sparseView.get(currentPage).getRight() + xDeviatedLength <= getWidth()){
                xDeviatedLength = getWidth() - sparseView.get(currentPage).getRight();
            }

            // Vertical drag is not bounded here; onLayout clamps it.
            yDeviatedLength -= distanceY;
            requestLayout();

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.v(TAG,"onDoubleTab");

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.v(TAG,"onFling zoomvalue = " + zoomValue);

            View view = sparseView.get(currentPage);

            if(view != null){
                int left = view.getLeft() + xDeviatedLength;
                int top = view.getTop() + yDeviatedLength;
                int right = left + view.getMeasuredWidth();
                int bottom = top + view.getMeasuredHeight();

                Rect validModel = caculateDevativeLength(left,top,right,bottom);

                // Flings within the page scroll inertially, bounded by the current range.
                // Otherwise the fling turns to the adjacent page, or back to this one at either end.
                if(scrollInCurrentPage(validModel,velocityX,velocityY)) {
                    // The fling starts at (0, 0) with the valid shift range as its limits, so it
                    // stops at the page edges.
                    scroolXLength = 0;
                    scroolYLength = 0;
                    scroller.fling(0,0, (int) velocityX, (int) velocityY, validModel.left,
                            validModel.right, validModel.top, validModel.bottom);
                    post(PdfAdapterView.this);

                }else{
                    //超出当前页的范围时，滚动到相邻页
                    if(validModel.left > 0){
                        // A positive left limit means the page's right edge is already inside the
                        // view, so the next page is animated in. A negative right limit sends the
                        // previous page in instead. Without that neighbour the current page snaps
                        // back.
                        View nextPage = sparseView.get(currentPage+1);
                        startScroolView(nextPage != null ? nextPage : view);
                    }else if (validModel.right < 0){

                        View frontPage = sparseView.get(currentPage -1);
                        startScroolView(frontPage != null ? frontPage : view);
                    }
                }
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * True when the page still has room to move in the fling's direction. Example: for
     * Fling_Derection_Left, a right limit above 0 means the page's left edge lies off-screen.
     */
    private boolean scrollInCurrentPage(Rect validModel, float velocityX, float velocityY) {
        boolean result = false;
        int direction = flingDirection(velocityX,velocityY);

        switch (direction){
            case Fling_Derection_Left:
                if(validModel.right > 0){
                    result = true;
                }
                break;
            case Fling_Direction_Right:
                if(validModel.left < 0){
                    result = true;
                }
                break;
            case Fling_Direction_Bottom:
                if(validModel.top < 0){
                    result = true;
                }
                break;
            case Fling_Direction_Top:
                if(validModel.bottom > 0){
                    result = true;
                }
                break;
            default:
                // A diagonal fling stays on the page only when Rect.contains reports (0, 0) inside
                // the range.
                if(validModel.contains(0,0)){
                    result =true;
                }
                break;
        }
        return result;
    }

    /**
     * 判断当前滑动方向
     */
    private int flingDirection(float velocityX, float velocityY) {

        // Example: vx 900 and vy 300 give Fling_Derection_Left, since 900 exceeds 600 and vx is
        // positive; vx 500 and vy 400 give Fling_Direction_Balance.
        if(Math.abs(velocityX) > Math.abs(velocityY)*2){
            if(velocityX > 0){
                return Fling_Derection_Left;
            }else{
                return Fling_Direction_Right;
            }
        }else if(Math.abs(velocityY) > Math.abs(velocityX) * 2){
            if(velocityY > 0){
                return Fling_Direction_Top;
            }else{
                return Fling_Direction_Bottom;
            }
        }else {
            return Fling_Direction_Balance;
        }
    }

    /**
     * A first measure(0, 0) passes an UNSPECIFIED spec, so PdfPageView falls back to its
     * parentPoint. Later passes fit the current size to this view, then apply zoomValue. Example:
     * view 1080 by 1920, child 2160 by 1920 gives ratio 0.5, so zoom 2 yields 2160 by 1920 again;
     * repeated passes stay stable.
     */
    private void measureChild(View child) {
        if(child instanceof PdfPageView){
            if(child.getMeasuredHeight() == 0 || child.getMeasuredWidth() == 0){
                child.measure(0,0);
            }else {
                float radio = Math.min(getWidth() / (float) child.getMeasuredWidth(), getHeight() / (float) child.getMeasuredHeight());
                //按适应本view的比例和当前缩放值精确测量
                child.measure((int) (child.getMeasuredWidth() * radio * zoomValue) | MeasureSpec.EXACTLY,
                        ((int) (radio * child.getMeasuredHeight() * zoomValue) | MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * 处理缩放与拖动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Both detectors run before the switch, so by ACTION_UP onFling may already have started
        // the scroller.
        scaleGestureDetector.onTouchEvent(event);

        if(!isScaling) gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling or snap where it is.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_UP:
                Log.v(TAG,"up");
                // isTouchScale stays set from onScaleBegin until the finger lifts, so drags after
                // a pinch stay ignored.
                isTouchScale = false;

                View currentView = sparseView.get(currentPage);

                // Snaps back into bounds only if no fling took over on this release.
                if(currentView != null && scroller.isFinished()){
                    startScroolView(currentView);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isPointerDown = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.v(TAG,"pointer_1_down");
                isPointerDown = true;
                break;
        }

        return true;
    }

    /**
     * Animates over 350 ms by the clamped shift for the given view, which may be a neighbour so
     * that a fling turns the page.
     */
    private void startScroolView(View currentView) {
        int left = currentView.getLeft() + xDeviatedLength;
        int top = currentView.getTop() + yDeviatedLength;
        Rect validModel = caculateDevativeLength(left,top,left + currentView.getMeasuredWidth(),top + currentView.getMeasuredHeight());
        Point offsetPoint = caculateOneValue(validModel);

        if(offsetPoint.x != 0 || offsetPoint.y == 0) {
            scroolXLength = 0;
            scroolYLength = 0;
            scroller.startScroll(0,0,offsetPoint.x, offsetPoint.y,350);
            post(this);
        }
    }

    @Override
    public PageAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(PageAdapter adapter) {
        this.adapter = adapter;
        // The next layout pass rebuilds the pages from the new adapter.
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

    /**
     * Zoom is clamped to 1 to 5 and changeZoom becomes the ratio applied. Example: at 4.5 with
     * factor 1.2, 5.4 clamps to 5.0, a ratio of about 1.11.
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

        // Reads the position of the attached current page.
        View page = sparseView.get(currentPage);
        if(page == null) return true;

        float changeZoom = zoomValue;

        zoomValue = Math.min(Math.max(scaleGestureDetector.getScaleFactor() * zoomValue, 1.0f), 5.0f);

        changeZoom = zoomValue / changeZoom;

        float xPoint = scaleGestureDetector.getFocusX();
        float yPoint = scaleGestureDetector.getFocusY();

        int xRelatedPoint = (int) xPoint - page.getLeft() + xDeviatedLength;
        int yRelatedPoint = (int) yPoint - page.getTop() + yDeviatedLength;

        // The offset changes by the point times (1 - ratio); example: a point 100 pixels in at
        // ratio 1.2 moves the page 20 pixels left.
        xDeviatedLength = (int) (xDeviatedLength + xRelatedPoint - xRelatedPoint * changeZoom);
        yDeviatedLength = (int) (yDeviatedLength + yRelatedPoint - changeZoom * yRelatedPoint);


        requestLayout();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {

        Log.v(TAG,"onScaleBegin");
        isScaling = true;
        isTouchScale = true;
        // Pending offsets are dropped when a pinch starts.
        xDeviatedLength = 0;
        yDeviatedLength = 0;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

        // The gesture detector receives events again.
        isScaling = false;

    }

    private View getConvertView() {
        // Null makes the adapter build a fresh page.
        if(linkedParent.size() == 0){
            return null;
        }

        return linkedParent.removeFirst();
    }

    @Override
    public void run() {

        // Each frame adds the movement since the last frame to the offsets, requests layout and
        // reposts until the scroller finishes.
        if(!scroller.isFinished()){
            scroller.computeScrollOffset();
            int currentX = scroller.getCurrX();
            int currentY = scroller.getCurrY();

            xDeviatedLength += currentX - scroolXLength;
            yDeviatedLength += currentY - scroolYLength;
            scroolXLength = currentX;
            scroolYLength = currentY;
            requestLayout();
            post(this);
        }
    }

    public void clear(){
        if(sparseView != null){
            for(int i=0;i<sparseView.size();i++){
                View view = sparseView.get(i);

            }
        }

        sparseView.clear();
        linkedParent.clear();

        removeAllViewsInLayout();

        // Afterwards the view cannot lay out or handle touches, since onLayout, onScroll and
        // getConvertView read these collections.
        sparseView = null;
        linkedParent = null;
    }
}

package com.jalvirex.fxc.open.base.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom, drag and taps on an ImageView's picture, reported to the listeners set.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        /** x and y are fractions of the picture's width and height. */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    public interface OnSingleFlingListener {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private ImageView mView;
    private Matrix mMatrix;
    private OnMatrixChangedListener mMatrixListener;
    private OnPhotoTapListener mTapListener;
    private OnSingleFlingListener mFlingListener;
    private final ScaleGestureDetector mScale;
    private final GestureDetector mGesture;

    public PhotoViewAttacher(ImageView view) {
        mView = view;
        view.setOnTouchListener(this);
        mScale = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix().postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        mGesture = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix().postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return mFlingListener != null && mFlingListener.onFling(e1, e2, vx, vy);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (mTapListener == null || rect == null) return false;
                if (rect.contains(e.getX(), e.getY())) {
                    mTapListener.onPhotoTap(mView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                } else {
                    mTapListener.onOutsidePhotoTap();
                }
                return true;
            }
        });
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mTapListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        mFlingListener = listener;
    }

    /** Lets go of the view. */
    public void cleanup() {
        if (mView != null) mView.setOnTouchListener(null);
        mView = null;
        mMatrixListener = null;
        mTapListener = null;
        mFlingListener = null;
    }

    /** The picture's bounds on the view, or null without a picture. */
    public RectF getDisplayRect() {
        Drawable d = mView == null ? null : mView.getDrawable();
        if (d == null) return null;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mView.getImageMatrix().mapRect(rect);
        rect.offset(mView.getPaddingLeft(), mView.getPaddingTop());
        return rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScale.onTouchEvent(event);
        mGesture.onTouchEvent(event);
        return true;
    }

    /** Starts from the fit the view chose, then zooms and pans from there. */
    private Matrix matrix() {
        if (mMatrix == null) {
            mMatrix = new Matrix(mView.getImageMatrix());
            mView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        return mMatrix;
    }

    private void apply() {
        mView.setImageMatrix(mMatrix);
        if (mMatrixListener != null) mMatrixListener.onMatrixChanged(getDisplayRect());
    }
}

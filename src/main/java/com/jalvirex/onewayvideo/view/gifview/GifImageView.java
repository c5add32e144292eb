package com.jalvirex.onewayvideo.view.gifview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 客服说话/回答状态图
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageId(int resId) {
        setImageResource(resId);
    }
}

package com.jalvirex.fxc.open.base.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo a user checks before sending; {@link PhotoViewAttacher} zooms and pans it.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the photo further by the given degrees. */
    public void setRotationBy(float degrees) {
        setRotation((getRotation() + degrees) % 360);
    }
}

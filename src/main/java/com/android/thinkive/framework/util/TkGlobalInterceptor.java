package com.android.thinkive.framework.util;

import android.widget.ImageView;

/**
 * Hooks the app hands the framework: how a web screen (50115) loads its loading GIF and its
 * load-failed image from a url or path.
 */
public class TkGlobalInterceptor {

    private static H50115LoadImageInterceptor sH50115LoadImageInterceptor;

    public static H50115LoadImageInterceptor getH50115LoadImageInterceptor() {
        return sH50115LoadImageInterceptor;
    }

    public static void setH50115LoadImageInterceptor(H50115LoadImageInterceptor interceptor) {
        sH50115LoadImageInterceptor = interceptor;
    }

    public interface H50115LoadImageInterceptor {
        void loadFailedImage(ImageView imageView, String image);

        void loadingGIF(ImageView imageView, String gif);
    }
}

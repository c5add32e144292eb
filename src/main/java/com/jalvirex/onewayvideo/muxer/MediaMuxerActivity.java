package com.jalvirex.onewayvideo.muxer;

import com.jalvirex.onewayvideo.R;

/**
 * 竖屏录制: the same recorder as MediaMuxerActivityLan (same extras and results) on the portrait
 * layout.
 */
public class MediaMuxerActivity extends MediaMuxerActivityLan {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID == R.layout.tk_kh_activity_smart_media_muxer_lan
                ? R.layout.tk_kh_activity_smart_media_muxer : layoutResID);
    }
}

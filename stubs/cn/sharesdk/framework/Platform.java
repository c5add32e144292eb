// Stand-in for the share SDK's platform (cn.sharesdk, ShareSDK), which can't be had: a share
// hands nothing to another app; it reports to the listener what the params give: done with the
// shared fields when there is text, an image or a link, else an error.
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(ShareParams params) {
        if (mListener == null) {
            return;
        }
        if (TextUtils.isEmpty(params.text) && TextUtils.isEmpty(params.imagePath) && TextUtils.isEmpty(params.url)) {
            mListener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
            return;
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("title", params.title);
        res.put("text", params.text);
        res.put("url", params.url);
        res.put("titleUrl", params.titleUrl);
        res.put("imagePath", params.imagePath);
        res.put("imageUrl", params.imageUrl);
        res.put("shareType", params.shareType);
        mListener.onComplete(this, ACTION_SHARE, res);
    }

    public static class ShareParams {
        String title;
        String text;
        String url;
        String titleUrl;
        String imagePath;
        String imageUrl;
        int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}

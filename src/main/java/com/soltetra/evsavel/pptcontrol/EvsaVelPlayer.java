/*
 * Shows a slide deck in a ViewPager and, when the type is 1, keeps it in step with an audio stream
 * played through EvsaVelCoreSDK. An initEvsaVelPlayer overload must run first: it stores the slide
 * list, builds the page adapter and, for type 1, opens a stream keyed by a task id read from SDK
 * option 29. Later play, pause, stop, seek and step calls send control codes for that task id.
 * play starts a once-a-second poll that reads the stream status and moves to the next slide when
 * the reported time enters that slide's audio window. Each slide map is read for audio_start and
 * audio_end in seconds, ppt_address for the image file and audio_address for the stream; listeners
 * learn of status changes and page moves through EvsaVelPlayerEvent.
 */
package com.soltetra.evsavel.pptcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltetra.evsavel.EvsaVelCoreSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvsaVelPlayer {
    private EvsaVelCoreSDK mEvsaVelCoreSDK;
    private PptAdapter pptAdapter;
    private ViewPager mPlayView;
    private ArrayList<HashMap<String, String>> pptList;
    private EvsaVelPlayerEvent mIEvsaVelPlayer;
    private double playTime;//当前播放时间(秒)
    private int pptSize;//ppt总数
    /**
     * Slide index shared by the poll, the frame steps, the seeks and the pager; it starts at 0 and
     * stop resets it to 0.
     */
    private int currentPpt;//当前ppt
    private Context mContext;

    /**
     * Stream calls run only when this is 1, and the code checks that by comparing it with PLAY,
     * which is also 1.
     */
    private int mType;
    /**
     * Stays empty until a type-1 init reads SDK option 29; every stream control, info and destroy
     * call passes it.
     */
    private String pptTaskguid = "";
    /**
     * Set only by the five-argument init and -1 otherwise; only the value 0 changes how play,
     * pause, stop and the poll set SDK option 5.
     */
    private int playFlags = -1;
    /**
     * These values are passed to onPlayStatus, and PLAY and STOP are also compared with the
     * playstatus field of the SDK status JSON.
     */
    private static final int PLAY = 1;      //播放
    private static final int PAUSE = 2;
    private static final int STOP = 3;      //停止
    private static final int FINISH = 4;    //播放完成

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that creates
     * this player, so the poll and its pager updates run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Runs one second after play and then reposts itself for as long as the SDK reports PLAY.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(getPlayStatus());
                // The SDK reports milliseconds; for example 12500 becomes 12.5 seconds, the unit
                // of audio_start and audio_end.
                playTime = jsonObject.optInt("playtime") * 1.0 / 1000;
                int playStatus = jsonObject.optInt("playstatus");
                if (PLAY == playStatus) {
                    // Only the next slide is checked, so each tick advances at most one page. With
                    // pptSize 3 and currentPpt 2, no slide is checked and the index stays put.
                    if (pptSize - 1 > currentPpt) {
                        double audio_start = Double.valueOf(pptList.get(currentPpt + 1).get("audio_start"));
                        double audio_end = Double.valueOf(pptList.get(currentPpt + 1).get("audio_end"));
                        if (playTime >= audio_start && playTime < audio_end) {
                            currentPpt++;
                            mPlayView.setCurrentItem(currentPpt);
                            if (mIEvsaVelPlayer != null) {
                                mIEvsaVelPlayer.onScrollToIndex(currentPpt, pptList.get(currentPpt).get("ppt_address"));
                            }
                        }
                    }
                    // Only the PLAY branch reposts; any status other than PLAY or STOP ends the
                    // polling without a callback.
                    mHandler.postDelayed(mRunnable, 1000);
                } else if (playStatus == STOP) {
                    // With playFlags 0 this puts option 5 back to 0 when the stream ends, the same
                    // value pause sets.
                    if (playFlags == 0) {
                        EvsaVelCoreSDK.SetSDKOptionInt(5, 0);
                    }
                    if (mIEvsaVelPlayer != null) {
                        mIEvsaVelPlayer.onPlayStatus(FINISH);
                    }
                    mHandler.removeCallbacks(mRunnable);
                    playTime = 0;
                }
            } catch (JSONException e) {
                playTime = 0;
                mHandler.removeCallbacks(mRunnable);
                e.printStackTrace();
            }
        }
    };

    public EvsaVelPlayer(Context context) {
        mEvsaVelCoreSDK = EvsaVelCoreSDK.getInstance(context);
        mContext = context;
    }

    /**
     * 初始化自绘播放控件
     *
     * @param playView    播放控件
     * @param pptList   ppt信息
     * @param aPlayer   回调
     * @param type      播放类型
     * @param playFlags 是否在本地播放
     * @return 接口调用状态(0--成功)
     */
    public int initEvsaVelPlayer(ViewPager playView, ArrayList<HashMap<String, String>> pptList, EvsaVelPlayerEvent aPlayer, int type, int playFlags) {
        // Sets up from a caller-built list that the adapter shares, so later edits to that list
        // show after notifyDataSetChanged; playFlags is stored and also passed to StreamPlayInit.
        int nRet = 0;
        mIEvsaVelPlayer = aPlayer;
        this.pptList = pptList;
        this.mPlayView = playView;
        this.mType = type;
        this.playFlags = playFlags;
        this.pptSize = pptList.size();
        pptAdapter = new PptAdapter(pptList);
        // A limit equal to the slide count keeps every page created, so the empty destroyItem
        // never has to drop views.
        mPlayView.setOffscreenPageLimit(pptList.size());
        mPlayView.setAdapter(pptAdapter);
        if (mType == 1) {//录屏类型
            if (pptList != null && pptList.size() > 0) {
                pptTaskguid = EvsaVelCoreSDK.GetSDKOptionString(29);
                // The stream source is always the first slide's audio_address; the other slides'
                // values are not used here.
                nRet = mEvsaVelCoreSDK.StreamPlayInit(pptTaskguid, pptList.get(0).get("audio_address"), playFlags, "");
            }
        }
        return nRet;
    }

    /**
     * 初始化自绘播放控件
     *
     * @param playView    播放控件
     * @param pptList   ppt信息
     * @param aPlayer   回调
     * @param type      播放类型
     * @return 接口调用状态(0--成功)
     */
    public int initEvsaVelPlayer(ViewPager playView, ArrayList<HashMap<String, String>> pptList, EvsaVelPlayerEvent aPlayer, int type) {
        // Same as the five-argument form except that it always passes 1 to StreamPlayInit and
        // leaves the playFlags field unchanged, which is -1 on a new player.
        int nRet = 0;
        mIEvsaVelPlayer = aPlayer;
        this.pptList = pptList;
        this.mPlayView = playView;
        this.mType = type;
        this.pptSize = pptList.size();
        pptAdapter = new PptAdapter(pptList);
        mPlayView.setOffscreenPageLimit(pptList.size());
        mPlayView.setAdapter(pptAdapter);
        if (mType == 1) {//录屏类型
            if (pptList != null && pptList.size() > 0) {
                pptTaskguid = EvsaVelCoreSDK.GetSDKOptionString(29);
                nRet = mEvsaVelCoreSDK.StreamPlayInit(pptTaskguid, pptList.get(0).get("audio_address"), 1, "");
            }
        }
        return nRet;
    }
    /**
     * 初始化自绘播放控件
     *
     * @param playView    播放控件
     * @param pptKey   ppt信息
     * @param type      播放类型
     * @param aPlayer   回调
     * @return 接口调用状态(0--成功)
     */
    public int initEvsaVelPlayer(ViewPager playView, String pptKey, int type, EvsaVelPlayerEvent aPlayer) {
        // Builds the slide list from downloaded details under pptKey and returns -1 when they
        // can't be parsed; mPlayView and mType are assigned even in that case.
        int nRet = 0;
        mIEvsaVelPlayer = aPlayer;
        this.pptList = getPptDetail(pptKey);
        this.mPlayView = playView;
        this.mType = type;
        if (pptList == null) {
            return -1;
        }
        this.pptSize = pptList.size();
        pptAdapter = new PptAdapter(pptList);
        mPlayView.setOffscreenPageLimit(pptList.size());
        mPlayView.setAdapter(pptAdapter);
        if (mType == 1) {//录屏类型
            if (pptList != null && pptList.size() > 0) {
                pptTaskguid = EvsaVelCoreSDK.GetSDKOptionString(29);
                nRet = mEvsaVelCoreSDK.StreamPlayInit(pptTaskguid, pptList.get(0).get("audio_address"), 1, "");
            }
        }
        return nRet;
    }

    /**
     * Parses the stored JSON with filepath and a details object holding audio_address and a
     * pptlist array. It returns null on any JSONException, so a single malformed slide discards
     * the whole list.
     */
    private ArrayList<HashMap<String, String>> getPptDetail(String pptKey) {
        try {
            ArrayList<HashMap<String, String>> pptList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(EvsaVelDownload.pptDetail.get(pptKey));
            String filePath = jsonObject.getString("filepath");
            JSONObject jsonDetail = jsonObject.getJSONObject("details");
            // Paths are joined by plain concatenation: filepath "dir/" and "a.mp3" give
            // "dir/a.mp3", so filepath must end with its separator.
            String audioUrl = filePath + jsonDetail.getString("audio_address");
            JSONArray jsonPptList = jsonDetail.getJSONArray("pptlist");
            int len = jsonPptList.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = jsonPptList.getJSONObject(i);
                HashMap<String, String> ppt = new HashMap<>();
                ppt.put("audio_start", item.getString("audio_start"));
                ppt.put("audio_end", item.getString("audio_end"));
                ppt.put("ppt_address", filePath + item.getString("ppt_address"));
                ppt.put("audio_address", audioUrl);
                pptList.add(ppt);
            }
            return pptList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 播放
     *
     * @return 接口调用状态, 0--成功
     */
    public int play() {
        // Does nothing and returns 0 unless the type is 1.
        int nRet = 0;
        if (PLAY == mType) {
            if (playFlags == 0) {
                EvsaVelCoreSDK.SetSDKOptionInt(5, 2);
            } else {
                EvsaVelCoreSDK.SetSDKOptionInt(5, 0);
            }
            nRet = mEvsaVelCoreSDK.StreamPlayControl(pptTaskguid, 1, 0, 0, "");
            // The first status poll happens one second after the play command is sent.
            mHandler.postDelayed(mRunnable, 1000);
            if (mIEvsaVelPlayer != null) {
                mIEvsaVelPlayer.onPlayStatus(PLAY);
            }
        }
        return nRet;
    }

    /**
     * 暂停
     *
     * @return 接口调用状态, 0--成功
     */
    public int pause() {
        // Cancels any pending poll, so automatic slide changes stop until play is called again.
        int nRet = 0;
        if (PLAY != mType) {
            return nRet;
        }
        if (playFlags == 0) {
            EvsaVelCoreSDK.SetSDKOptionInt(5, 0);
        }
        nRet = mEvsaVelCoreSDK.StreamPlayControl(pptTaskguid, 2, 0, 0, "");
        mHandler.removeCallbacks(mRunnable);
        if (mIEvsaVelPlayer != null) {
            mIEvsaVelPlayer.onPlayStatus(PAUSE);
        }
        return nRet;
    }

    /**
     * 停止播放
     *
     * @return 接口调用状态, 0--成功
     */
    public int stop() {
        // Beyond the stream command, this rewinds local state: the time and the index go to 0 and
        // the pager returns to the first page.
        int nRet = 0;
        if (PLAY != mType) {
            return nRet;
        }
        if (playFlags == 0) {
            EvsaVelCoreSDK.SetSDKOptionInt(5, 2);
        } else {
            EvsaVelCoreSDK.SetSDKOptionInt(5, 0);
        }

        nRet = mEvsaVelCoreSDK.StreamPlayControl(pptTaskguid, 3, 0, 0, "");
        mHandler.removeCallbacks(mRunnable);
        playTime = 0;
        currentPpt = 0;
        mPlayView.setCurrentItem(currentPpt);
        if (mIEvsaVelPlayer != null) {
            mIEvsaVelPlayer.onPlayStatus(STOP);
        }
        return nRet;
    }

    /**
     * 销毁ANYCHAT播放控件
     *
     * @return 接口调用状态, 0--成功
     */
    public int destroy() {
        // For a type other than 1, stop returns at once, but StreamPlayDestroy is still called
        // with the current task id.
        stop();//全局销毁时一定要先流停止
        return mEvsaVelCoreSDK.StreamPlayDestroy(pptTaskguid, 0);
    }
    /**
     * 下一帧
     *
     * @return 接口调用状态, 0--成功
     */
    public int nextFrame() {
        // Returns -1 and changes nothing when already on the last slide; with a type other than 1
        // it only moves the page and returns 0.
        int nRet = -1;
        if (pptSize - 1 > currentPpt) {
            ++currentPpt;
            if (PLAY == mType) {
                playTime = Double.valueOf(pptList.get(currentPpt).get("audio_start"));
                // The cast drops the fraction: an audio_start of 7.8 seeks to 7.
                nRet = mEvsaVelCoreSDK.StreamPlayControl(pptTaskguid, 4, (int) playTime, 0, "");
            } else {
                nRet = 0;
            }
            mPlayView.setCurrentItem(currentPpt);
            if (mIEvsaVelPlayer != null) {
                mIEvsaVelPlayer.onScrollToIndex(currentPpt, pptList.get(currentPpt).get("ppt_address"));
            }
        }
        return nRet;
    }

    /**
     * 上一帧
     *
     * @return 接口调用状态, 0--成功
     */
    public int previousFrame() {
        // Mirror of nextFrame: returns -1 at index 0, otherwise it steps back one slide and, for
        // type 1, seeks to its start.
        int nRet = -1;
        if (currentPpt > 0) {
            --currentPpt;
            if (PLAY == mType) {
                playTime = Double.valueOf(pptList.get(currentPpt).get("audio_start"));
                nRet = mEvsaVelCoreSDK.StreamPlayControl(pptTaskguid, 4, (int) playTime, 0, "");
            } else {
                nRet = 0;
            }
            mPlayView.setCurrentItem(currentPpt);
            if (mIEvsaVelPlayer != null) {
                mIEvsaVelPlayer.onScrollToIndex(currentPpt, pptList.get(currentPpt).get("ppt_address"));
            }
        }
        return nRet;
    }

    /**
     * 根据传入的position描绘ppt界面
     * @param position 索引
     * @param showPPT 是否显示ppt
     * @return 接口调用状态, 0--成功
     */
    public int pptScrollToIndex(int position, boolean showPPT) {
        // Unlike the frame steps, this never calls onScrollToIndex.
        int nRet = 0;
        if (showPPT) {
            if (position < pptList.size()) {
                if (PLAY == mType) {
                    // Parsed as a decimal and truncated to whole seconds, e.g. "12.5" -> 12.
                    int playTime = Double.valueOf(pptList.get(position).get("audio_start")).intValue();
                    nRet = mEvsaVelCoreSDK.StreamPlayControl(pptTaskguid, 4, playTime, 0, "");
                }
                currentPpt = position;
                mPlayView.setCurrentItem(currentPpt);
            } else {
                nRet = -1;
            }
        } else {
            // Only the pager moves here; currentPpt keeps its old value, so the poll and the frame
            // steps continue from the previous index.
            mPlayView.setCurrentItem(position);
        }
        return nRet;
    }

    /**
     * 设置录屏当前播放时间
     *
     * @param time 回放时间
     * @return 接口调用状态, 0--成功
     */
    public int seekTo(int time) {
        // time is in whole seconds, the same unit as audio_start and audio_end. An empty list
        // skips the loop and returns 0.
        int nRet = 0;
        if (PLAY != mType) {
            return 0;
        }
        // Finds the first slide whose start-inclusive window contains time, seeks there and selects it.
        // Returns -1 if none matches.
        for (int i = 0, size = pptList.size(); i < size; i++) {
            double s = Double.valueOf(pptList.get(i).get("audio_start"));
            double e = Double.valueOf(pptList.get(i).get("audio_end"));
            // The start bound is inclusive and the end exclusive. With a slide spanning 0..10,
            // time 0 matches this slide and 10 does not.
            if (s <= time && time < e) {
                nRet = mEvsaVelCoreSDK.StreamPlayControl(pptTaskguid, 4, time, 0, "");
                currentPpt = i;
                mPlayView.setCurrentItem(currentPpt);
                break;
            }
            // Is overwritten with the SDK result if a later slide matches.
            nRet = -1;
        }
        return nRet;
    }

    /**
     * 获取录屏状态信息
     *
     * @return 回放状态信息
     */
    public String getPlayStatus() {

        // The JSON text returned here carries playtime in milliseconds and playstatus, which the
        // poll reads.
        if (PLAY != mType) {
            return null;
        }
        return mEvsaVelCoreSDK.StreamPlayGetInfo(pptTaskguid, 1);
    }

    /**
     * onScrollToIndex is fired by the poll, nextFrame and previousFrame, but not by seekTo,
     * pptScrollToIndex or stop.
     */
    public interface EvsaVelPlayerEvent {
        /**
         * 回放状态回调
         *
         * @param status 1 正在播放<br/>
         *               2 暂停<br/>
         *               3 停止<br/>
         *               4 播放完成
         */
        void onPlayStatus(int status);

        /**
         * 让ppt跳到指定的索引下
         *
         * @param index   指定的索引
         * @param address 当前render需要描绘的ppt文件路径
         */
        void onScrollToIndex(int index, String address);
    }

    /**
     * 更新pptList数据
     */
    public void notifyDataSetChanged() {
        // Requires a prior successful init, because the adapter is created there. pptSize is not
        // recomputed, so the frame steps and the poll keep the old slide count.
        pptAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one full-size ImageView per slide. It uses the View-based container overloads and
     * keeps no view state.
     */
    private class PptAdapter extends PagerAdapter {
        private ArrayList<HashMap<String, String>> pptList;

        public PptAdapter(ArrayList<HashMap<String, String>> pptList) {
            this.pptList = pptList;
        }

        @Override
        public int getCount() {
            return null == pptList ? 0 : pptList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The bitmap is decoded at full size on the calling thread each time a page is
            // created.
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ((ViewPager) container).addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // FIT_XY replaces the CENTER_CROP set above, so images are stretched to fill the page.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(getDiskBitmap(pptList.get(position).get("ppt_address")));
            return imageView;
        }

        /**
         * Returns null for a missing or undecodable file, which leaves the page blank instead of
         * failing.
         */
        private Bitmap getDiskBitmap(String pathString) {
            Bitmap bitmap = null;
            try {
                File file = new File(pathString);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(pathString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Views are never removed from the pager; this works because the offscreen limit keeps
         * every page.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public void finishUpdate(View container) {

        }
    }
}

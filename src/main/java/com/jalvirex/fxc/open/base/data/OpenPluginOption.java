/*
 * Holds a set of string, flag and integer settings (a module name, title and color strings, view
 * and button flags, loading-indicator options and a launch mode) and moves them between Android
 * components as a Parcelable. The no-argument constructor fills in defaults and the setters change
 * single fields. writeToParcel flattens all nineteen fields in one fixed order, and both the
 * Parcel constructor and readFromParcel read them back in that same order, so all three sequences
 * must be kept aligned.
 */
package com.jalvirex.fxc.open.base.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvirex.fxc.open.base.common.BaseConstant;

public class OpenPluginOption implements Parcelable {

    /**
     * The Android framework uses this factory to rebuild instances from a Parcel, through the
     * protected Parcel constructor, and to allocate typed arrays of the right size.
     */
    public static final Creator<OpenPluginOption> CREATOR = new Creator<OpenPluginOption>() {
        @Override
        public OpenPluginOption createFromParcel(Parcel in) {
            return new OpenPluginOption(in);
        }

        @Override
        public OpenPluginOption[] newArray(int size) {
            return new OpenPluginOption[size];
        }
    };

    /**
     * Starts as BaseConstant.OPEN_MODEL_NAME from the no-argument constructor; the other string
     * fields start as null because that constructor never sets them.
     */
    private String moduleName;
    private String title;
    private String statusColor;
    private String titleColor;
    private String btnColor;
    private String statusStyle;
    private boolean closeTopView;
    private boolean changeTitle;
    private boolean showBackBtn;
    private boolean showCloseBtn;
    private boolean useFullScreenH5;
    private boolean TKH5;
    private boolean webViewCache;

    /**
     * Never set by the no-argument constructor, so it keeps Java's default of 0 until
     * setProgressStyle is called.
     */
    private int progressStyle;
    private boolean showLoadingTitle;
    private String progressColor;
    private String loadingGIF;

    private boolean supportReInitH5;
    private boolean supportPullrefresh;
    private int launchMode;


    /**
     * Default profile: showBackBtn, TKH5 and showLoadingTitle start true, the other flags start
     * false, and launchMode is 0.
     */
    public OpenPluginOption() {
        moduleName=BaseConstant.OPEN_MODEL_NAME;
        closeTopView=false;
        changeTitle=false;
        showBackBtn=true;
        showCloseBtn=false;
        useFullScreenH5=false;
        TKH5=true;
        webViewCache=false;
        showLoadingTitle=true;
        supportReInitH5=false;
        supportPullrefresh=false;
        launchMode=0;

    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; any field added, removed or
     * reordered there must be changed here too, or each later value is read from the wrong bytes.
     */
    protected OpenPluginOption(Parcel in) {
        moduleName = in.readString();
        title = in.readString();
        statusColor = in.readString();
        titleColor = in.readString();
        btnColor = in.readString();
        statusStyle = in.readString();
        // Booleans travel as one byte, and any nonzero byte reads back as true; for example a
        // stored 1 gives true and 0 gives false.
        closeTopView = in.readByte() != 0;
        changeTitle = in.readByte() != 0;
        showBackBtn = in.readByte() != 0;
        showCloseBtn = in.readByte() != 0;
        useFullScreenH5 = in.readByte() != 0;
        TKH5 = in.readByte() != 0;
        webViewCache = in.readByte() != 0;
        // progressStyle is the only int among the flag bytes, so it takes four bytes in the stream
        // between webViewCache and showLoadingTitle.
        progressStyle = in.readInt();
        showLoadingTitle = in.readByte() != 0;
        progressColor = in.readString();
        loadingGIF = in.readString();
        supportReInitH5 = in.readByte() != 0;
        supportPullrefresh = in.readByte() != 0;

        // launchMode is the last value written, so it is read last.
        launchMode = in.readInt();

    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String interFaceName) {
        this.moduleName = interFaceName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getBtnColor() {
        return btnColor;
    }

    public void setBtnColor(String btnColor) {
        this.btnColor = btnColor;
    }

    public String getStatusStyle() {
        return statusStyle;
    }

    public void setStatusStyle(String statusStyle) {
        this.statusStyle = statusStyle;
    }

    public boolean isCloseTopView() {
        return closeTopView;
    }

    public void setCloseTopView(boolean closeTopView) {
        this.closeTopView = closeTopView;
    }

    public boolean isChangeTitle() {
        return changeTitle;
    }

    public void setChangeTitle(boolean changeTitle) {
        this.changeTitle = changeTitle;
    }

    public boolean isShowBackBtn() {
        return showBackBtn;
    }

    public void setShowBackBtn(boolean showBackBtn) {
        this.showBackBtn = showBackBtn;
    }

    public boolean isShowCloseBtn() {
        return showCloseBtn;
    }

    public void setShowCloseBtn(boolean showCloseBtn) {
        this.showCloseBtn = showCloseBtn;
    }

    public boolean isUseFullScreenH5() {
        return useFullScreenH5;
    }

    public void setUseFullScreenH5(boolean useFullScreenH5) {
        this.useFullScreenH5 = useFullScreenH5;
    }

    public boolean isTKH5() {
        return TKH5;
    }

    public void setTKH5(boolean TKH5) {
        this.TKH5 = TKH5;
    }

    public boolean isWebViewCache() {
        return webViewCache;
    }

    public void setWebViewCache(boolean webViewCache) {
        this.webViewCache = webViewCache;
    }

    public int getProgressStyle() {
        return progressStyle;
    }

    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
    }

    public boolean isSupportReInitH5() {
        return supportReInitH5;
    }

    public void setSupportReInitH5(boolean supportReInitH5) {
        this.supportReInitH5 = supportReInitH5;
    }

    public boolean isSupportPullrefresh() {
        return supportPullrefresh;
    }

    public void setSupportPullrefresh(boolean supportPullrefresh) {
        this.supportPullrefresh = supportPullrefresh;
    }

    public boolean isShowLoadingTitle() {
        return showLoadingTitle;
    }

    public void setShowLoadingTitle(boolean showLoadingTitle) {
        this.showLoadingTitle = showLoadingTitle;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(String progressColor) {
        this.progressColor = progressColor;
    }

    public String getLoadingGIF() {
        return loadingGIF;
    }

    public void setLoadingGIF(String loadingGIF) {
        this.loadingGIF = loadingGIF;
    }

    public int getLaunchMode() {
        return launchMode;
    }

    public void setLaunchMode(int launchMode) {
        this.launchMode = launchMode;
    }

    /**
     * Returning 0 tells the framework the flattened form holds no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here defines the wire layout: six strings, seven flag bytes, the progressStyle int,
     * one flag byte, two strings, two flag bytes and finally the launchMode int.
     * Parcel.writeString accepts null, so unset string fields are written as null and come back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleName);
        dest.writeString(title);
        dest.writeString(statusColor);
        dest.writeString(titleColor);
        dest.writeString(btnColor);
        dest.writeString(statusStyle);
        // Each boolean is written as 1 for true and 0 for false, to match the nonzero test used
        // when reading.
        dest.writeByte((byte) (closeTopView ? 1 : 0));
        dest.writeByte((byte) (changeTitle ? 1 : 0));
        dest.writeByte((byte) (showBackBtn ? 1 : 0));
        dest.writeByte((byte) (showCloseBtn ? 1 : 0));
        dest.writeByte((byte) (useFullScreenH5 ? 1 : 0));
        dest.writeByte((byte) (TKH5 ? 1 : 0));
        dest.writeByte((byte) (webViewCache ? 1 : 0));
        dest.writeInt(progressStyle);
        dest.writeByte((byte) (showLoadingTitle ? 1 : 0));
        dest.writeString(progressColor);
        dest.writeString(loadingGIF);
        dest.writeByte((byte) (supportReInitH5 ? 1 : 0));
        dest.writeByte((byte) (supportPullrefresh ? 1 : 0));
        dest.writeInt(launchMode);
    }
    /**
     * Overwrites every field of an existing instance from the Parcel, using the same order as
     * writeToParcel and the Parcel constructor; the values set by the no-argument constructor do
     * not survive this call.
     */
    public void readFromParcel(Parcel source) {
        moduleName = source.readString();
        title = source.readString();
        statusColor = source.readString();
        titleColor = source.readString();
        btnColor = source.readString();
        statusStyle = source.readString();
        closeTopView = source.readByte() != 0;
        changeTitle = source.readByte() != 0;
        showBackBtn = source.readByte() != 0;
        showCloseBtn = source.readByte() != 0;
        useFullScreenH5 = source.readByte() != 0;
        TKH5 = source.readByte() != 0;
        webViewCache = source.readByte() != 0;
        progressStyle = source.readInt();
        showLoadingTitle = source.readByte() != 0;
        progressColor = source.readString();
        loadingGIF = source.readString();
        supportReInitH5 = source.readByte() != 0;
        supportPullrefresh = source.readByte() != 0;

        // Reading launchMode last leaves the Parcel positioned just after this object's data, so
        // anything written after it can be read next.
        launchMode = source.readInt();
    }
}

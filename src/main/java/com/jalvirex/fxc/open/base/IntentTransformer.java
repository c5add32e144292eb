package com.jalvirex.fxc.open.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The page's parameters for a native screen, mapped by Gson from the message content (each field
 * is the page's key of the same name) and handed to the screen as a Serializable extra.
 */
public class IntentTransformer implements Serializable {

    private String action;
    private String appId;
    private String bizType;
    private String clientId;
    private String customId;
    private String customTitleName;
    private String fileUploadKey;
    private String imgType;
    private String isAlbum;
    private int isAppUpload;
    private String isNeedSample;
    private String isRejectToH5;
    private String isShowHangUp;
    private String isShowHeadRect;
    private String isShowSelfHelpWitness;
    private String level;
    private String lockTips;
    private String logUrl;
    private String mainColor;
    private String moduleName;
    private String netWorkStatus;
    private String orgId;
    private String origin;
    private String previewSamplePicFront;
    private int seatId;
    private String serviceTipString;
    private String showVideoKinds;
    private String topTips;
    private String url;
    private String userId;
    private String userName;
    private String videoServerIP;
    private String videoServerPort;
    private String videoType;
    private String watermarkImgName;
    private int mRoomId;
    private String currentImageType;
    private int compressSize;
    private HashMap<String, String> extParams;

    public String getAction() {
        return action;
    }

    public String getAppId() {
        return appId;
    }

    public String getBizType() {
        return bizType;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCustomId() {
        return customId;
    }

    public String getCustomTitleName() {
        return customTitleName;
    }

    public String getFileUploadKey() {
        return fileUploadKey;
    }

    public String getImgType() {
        return imgType;
    }

    public String getIsAlbum() {
        return isAlbum;
    }

    public int getIsAppUpload() {
        return isAppUpload;
    }

    public String getIsNeedSample() {
        return isNeedSample;
    }

    public String getIsRejectToH5() {
        return isRejectToH5;
    }

    public String getIsShowHangUp() {
        return isShowHangUp;
    }

    public String getIsShowHeadRect() {
        return isShowHeadRect;
    }

    public String getIsShowSelfHelpWitness() {
        return isShowSelfHelpWitness;
    }

    public String getLevel() {
        return level;
    }

    public String getLockTips() {
        return lockTips;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getMainColor() {
        return mainColor;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getNetWorkStatus() {
        return netWorkStatus;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrigin() {
        return origin;
    }

    public String getPreviewSamplePicFront() {
        return previewSamplePicFront;
    }

    public int getSeatId() {
        return seatId;
    }

    public String getServiceTipString() {
        return serviceTipString;
    }

    public String getShowVideoKinds() {
        return showVideoKinds;
    }

    public String getTopTips() {
        return topTips;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoServerIP() {
        return videoServerIP;
    }

    public String getVideoServerPort() {
        return videoServerPort;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getWatermarkImgName() {
        return watermarkImgName;
    }

    public int getmRoomId() {
        return mRoomId;
    }

    public String getCurrentImageType() {
        return currentImageType;
    }

    public int getCompressSize() {
        return compressSize;
    }

    public Map<String, String> getExtParams() {
        return extParams;
    }

    public void setmRoomId(int mRoomId) {
        this.mRoomId = mRoomId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public void setCurrentImageType(String currentImageType) {
        this.currentImageType = currentImageType;
    }

    /**
     * The page's parameters as request parameters: every field that is set, under its own name, and
     * the extParams entries. A new map each call, so callers may add to it.
     */
    @SuppressWarnings("rawtypes")
    public HashMap createParameterMap() {
        HashMap<String, String> map = new HashMap<>();
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        if (extParams != null) {
            map.putAll(extParams);
        }
        return map;
    }
}

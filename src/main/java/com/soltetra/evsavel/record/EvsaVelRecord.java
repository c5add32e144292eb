/*
 * Builds the JSON parameter string and integer flag sum that drive a stream recording through the
 * core SDK's StreamRecordCtrlEx, then turns the SDK's completion callback into a result object for
 * the registered listener. startRecord fills shared state: szUserStr (the JSON parameters), flags
 * (layout plus MD5/SM3 bits) and evsaVelCoreSDK. uploadRecordOpt and completeRecord later reuse
 * that state, so startRecord is expected to run first. setRecordContent, setModeFlag and
 * setRecordlayoutMode each map an option enum to an integer that startRecord adds into the flag
 * sum, and setRecordlayoutMode also writes layout keys into szUserStr. OnEvsaVelRecordStart and
 * OnEvsaVelRecordEvent forward results to recordEvent and start or collect recording tag data; the
 * done callback clears szUserStr, so the next start builds a fresh JSON object.
 */
package com.soltetra.evsavel.record;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelJournal;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.record.recordtag.EvsaVelRecordTag;
import com.soltetra.evsavel.record.recordtag.StartRecordTagOpt;
import com.soltetra.evsavel.util.EvsaVelErrorMsg;
import com.soltetra.evsavel.util.json.JSONArray;
import com.soltetra.evsavel.util.json.JSONException;
import com.soltetra.evsavel.util.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * AnyChat录制功能信息类
 */
public class EvsaVelRecord {
    /**
     * Assigned from EvsaVelCoreSDK.getInstance(null) by startRecord and completeRecord;
     * uploadRecordOpt uses whichever instance was stored here last.
     */
    private EvsaVelCoreSDK evsaVelCoreSDK;			// AnyChat核心类引用
    private EvsaVelRecordOpt recordOpt;				// AnyChat录像参数类引用
    private EvsaVelRecordEvent recordEvent;			// AnyChat录像事件类引用
    /**
     * Set to a "yyyy-MM-dd HH:mm:ss" string only when the start call returns 0, and likewise
     * endTime for the stop call; after a failure the earlier value (or null) remains and is
     * reported as is by OnEvsaVelRecordEvent.
     */
    private String startTime;						// 录像开始时间（年月日时分秒）
    private String endTime;							// 录像结束时间（年月日时分秒）
    /**
     * Created lazily by startRecord or uploadRecordOpt and only added to, never pruned, until
     * OnEvsaVelRecordEvent sets it to null, so keys written by one call stay visible to later
     * calls on the same instance.
     */
    private JSONObject szUserStr;					// 录像参数JSON
    /**
     * Holds the layout flag from setRecordlayoutMode plus the optional 262144 and 8388608 bits; it
     * survives between calls so completeRecord and uploadRecordOpt send the value startRecord
     * built.
     */
    private int flags;								// 录像控制标记
    /**
     * Copied from recordOpt in startRecord only when the option carries a layout, so a layout from
     * an earlier start stays in effect otherwise; when present it takes precedence over
     * recordOpt's own stream list and layout enum.
     */
    private EvsaVelRecordLayoutOpt evsaVelRecordLayoutOPt;	// 录像布局参数
    /**
     * 录像构造方法
     */
    public EvsaVelRecord() {
    }

    /**
     * 录像构造方法
     *
     * @param recordOpt     录像参数
     * @param recordEvent   录像事件
     */
    public EvsaVelRecord(EvsaVelRecordOpt recordOpt, EvsaVelRecordEvent recordEvent) {
        // Neither argument is checked here; a null recordOpt (also the state left by the
        // no-argument constructor) makes startRecord and uploadRecordOpt return 100701, and a null
        // recordEvent makes both callbacks skip the listener.
        this.recordOpt = recordOpt;
        this.recordEvent = recordEvent;
    }

    /**
     * 开始录像
     * @throws JSONException
     */
    public int startRecord() throws JSONException {

        // Returns 100701 without touching the SDK when no options were given, since every later
        // step reads recordOpt; otherwise returns -2 for an empty layout stream list, or the
        // StreamRecordCtrlEx result, where 0 marks a started recording.
        if (recordOpt == null) {
            EvsaVelJournal.error("录制失败参数错误");
            return 100701;
        }
        if (szUserStr == null) {
            szUserStr = new JSONObject();
        }
        /**录像文件密钥*/
        if (recordOpt.getEncryptionKey() != null && !"".equals(recordOpt.getEncryptionKey().trim())) {
            szUserStr.put("enckey", recordOpt.getEncryptionKey().trim());
        }
        /**实时录制状态回调*/
        szUserStr.put("statusnotify", recordOpt.getStatusnotify());
        /**录制文件标签*/
        szUserStr.put("tagfilename", recordOpt.getTagFilename());
        // 1.设置录制文件保存目录
        EvsaVelCoreSDK.SetSDKOptionString(12, recordOpt.getLocalFilePath());
        // 2.设置录制文件类型
        EvsaVelCoreSDK.SetSDKOptionInt(140, recordOpt.getFileType().type - 1);
        // 3.设置录制音视频参数
        EvsaVelCoreSDK.SetSDKOptionString(73,"1");
        // The clip mode enum value minus 2 is passed as option 144, the same offset used for
        // recordparam below; likewise the file type is sent as its type value minus 1.
        EvsaVelCoreSDK.SetSDKOptionInt(144,recordOpt.getRecordClipMode().clipMode - 2);
        // Height and width options are sent only when both are non-zero; a zero in either skips
        // both option calls.
        if(recordOpt != null && recordOpt.getHeigh() != 0 && recordOpt.getWidth() != 0){
            EvsaVelCoreSDK.SetSDKOptionInt(142,recordOpt.getHeigh());
            EvsaVelCoreSDK.SetSDKOptionInt(141,recordOpt.getWidth());
        }
        // The static option calls above need no instance; the instance fetched here is the one
        // used for StreamRecordCtrlEx.
        evsaVelCoreSDK = EvsaVelCoreSDK.getInstance(null);
        /**录制文件名称：*/
        if (recordOpt.getFileName() != null) {
            szUserStr.put("filename", recordOpt.getFileName());
        }
        /**类别*/
        if (recordOpt.getCategory() != null && !"".equals(recordOpt.getCategory())) {
            szUserStr.put("category", recordOpt.getCategory());
        }
        // 设置图片水印
        JSONObject watermark = recordOpt.setPicWatermark(recordOpt.getPicAlpha(),recordOpt.getPicPosx(),
                recordOpt.getPicPosy(),recordOpt.getOverlayimgwidth(),recordOpt
                        .getOverlayimgheight(),recordOpt.getImagepath());
        /**输出到的视频中需要添加的文字信息*/
        JSONObject textoverlay = recordOpt.setTextWatermark(recordOpt.getFontcolor(),recordOpt.getTextAlpha(),
                recordOpt.getTextPosx(), recordOpt.getTextPosy(), recordOpt.getFontsize(), recordOpt.getText(),
                recordOpt.getFontfile(),recordOpt.getUseservertTime());
        // Each overlay is added only when its key field is non-empty, so the three branches act as
        // two independent checks: with imagepath "a.png" and no text only "watermark" is sent,
        // with both set both are sent. Both objects are built either way.
        if (watermark.optString("imagepath").length() > 0 &&
                textoverlay.optString("text").length() > 0 ){
            szUserStr.put("watermark", watermark);
            szUserStr.put("textoverlay", textoverlay);
        }else if (watermark.optString("imagepath").length() > 0){
            szUserStr.put("watermark", watermark);
        }else if (textoverlay.optString("text").length() > 0){
            szUserStr.put("textoverlay", textoverlay);
        }
        /**音视频的编码参数*/
        JSONObject recordparam = recordOpt.setRecordParam(recordOpt.getVideobitrate(), recordOpt.getAudiobitrate(),
                recordOpt.getFps(), recordOpt.getChannels(),recordOpt.getSamplepersec(),recordOpt.getWidth(),
                recordOpt.getHeigh(),recordOpt.getRecordClipMode().clipMode - 2);
        // Always written, even when every bitrate, rate and size value is zero.
        szUserStr.put("recordparam", recordparam);

        if(recordOpt.getEvsaVelRecordLayoutOPt() != null){
            evsaVelRecordLayoutOPt = recordOpt.getEvsaVelRecordLayoutOPt();
        }
        JSONArray streamlist = new JSONArray();
        // Each entry becomes {userid, streamindex, recordindex}; entries are read by index without
        // a null check, unlike the fallback loop below.
        if(evsaVelRecordLayoutOPt != null && evsaVelRecordLayoutOPt.getStreamlist() != null){
            // An empty list aborts with -2 before StreamRecordCtrlEx runs; the SDK options set
            // above have already been applied by then, and the local array filled here is
            // discarded.
            if(evsaVelRecordLayoutOPt.getStreamlist().size() <= 0 ){
                EvsaVelJournal.error("streamlist = "+evsaVelRecordLayoutOPt.getStreamlist());
                streamlist.put(evsaVelRecordLayoutOPt.getStreamlist());
                return -2;

            }
            for (int i = 0 ;i < evsaVelRecordLayoutOPt.getStreamlist().size();i++){
                JSONObject streamlistKey = new JSONObject();
                streamlistKey.put("userid",evsaVelRecordLayoutOPt.getStreamlist().get(i).getUserID());
                streamlistKey.put("streamindex",evsaVelRecordLayoutOPt.getStreamlist().get(i).getStreamindex());
                streamlistKey.put("recordindex",evsaVelRecordLayoutOPt.getStreamlist().get(i).getRecordindex());
                streamlist.put(streamlistKey);
            }
            szUserStr.put("streamlist", streamlist);
        }else if(recordOpt != null && recordOpt.getStreamlist() != null
                && !recordOpt.getStreamlist().isEmpty()){
            // Fallback path: null entries are skipped, and an empty or null list skips this block
            // entirely, so no new "streamlist" key is written and any value from an earlier start
            // remains.
            for(EvsaVelRecordStreamOpt evsaVelRecordStreamOpt :recordOpt.getStreamlist()) {
                if (evsaVelRecordStreamOpt != null) {
                    JSONObject streamlistKey = new JSONObject();
                    streamlistKey.put("userid", evsaVelRecordStreamOpt.getUserID());
                    streamlistKey.put("streamindex", evsaVelRecordStreamOpt.getStreamindex());
                    streamlistKey.put("recordindex", evsaVelRecordStreamOpt.getRecordindex());
                    streamlist.put(streamlistKey);
                }
            }
            szUserStr.put("streamlist", streamlist);
        }
        /*用户自定义参数    */
        szUserStr.put("strJson",recordOpt.getStrJson());
        if (recordOpt != null && recordOpt.getRecordExParam() != null) {
            try {
                // Every key of the extra-parameter JSON is copied into szUserStr as a string,
                // overwriting any key of the same name set above, such as "filename". A parse or
                // read failure is only printed, and keys copied before the failure stay in place.
                JSONObject recordParam = new JSONObject(recordOpt.getRecordExParam());
                Iterator iterator = recordParam.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = recordParam.getString(key);
                    szUserStr.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The stream count picks a layout: above 9 gives sixteen-view, 5 to 8 eight-view, 9
        // nine-view, and 1 to 4 choose by layoutstyle. For example recordlayout 3 with layoutstyle
        // 1 gives THREE_VIEW_AND_PIP_VIEW. Values no branch matches (0, negatives, or 2 to 4 with
        // an unlisted style) leave flags as the previous call left it.
        if(evsaVelRecordLayoutOPt != null){
            int recordlayout = evsaVelRecordLayoutOPt.getRecordlayout();
            int layoutstyle = evsaVelRecordLayoutOPt.getLayoutstyle();

            if(recordlayout > 9){//16画面
                flags = setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_SIXTEEN_VIEW);
            }else if(recordlayout > 4 && recordlayout < 9){//8画面
                flags = setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_EIGHT_VIEW);
            }else if(recordlayout == 1){//单画面
                flags = setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_SINGLE_VIEW);
            }else if(recordlayout == 2){//双画面
                if(layoutstyle == 0){
                    flags = setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_DOUBLE_VIEW);
                }else if(layoutstyle == 1){
                    flags = setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_DOUBLE_PIP_VIEW);
                }
            }else if(recordlayout == 3 && layoutstyle == 0){//三画面，三分屏
                flags = setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_THREE_VIEW);
            }else if(recordlayout == 3 && layoutstyle == 1){// 三分屏画中画
                flags = setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_THREE_VIEW_AND_PIP_VIEW);
            }else if(recordlayout == 3 && layoutstyle == 2){//三画面
                flags = setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_THREE_VIEW_AND_VIEW);
            }else if(recordlayout == 4 && layoutstyle == 0){// M宫格
                flags = setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_FOUR_VIEW);
            }else if(recordlayout == 4 && layoutstyle == 1){// M宫格画中画
                flags = setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_FOUR_VIEW_AND_PIP_VIEW);
            }else if(recordlayout == 9){//九宫格
                flags = setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_NINE_VIEW);
            }
        }else if(recordOpt.getRecordlayout() != null){
            flags = setRecordlayoutMode(recordOpt.getRecordlayout());
        }
        //录像计算MD5填写进json
        flags &= ~(262144 | 8388608);
        if(recordOpt.isOpenMD5()){
            // The MD5 flag is added on top of 'flags', which still holds the value left by any
            // earlier call to startRecord on this instance. A second start therefore carries the
            // previous layout flag, with the MD5 and SM3 bits cleared before they are added.
            flags = flags + 262144;
        }
        //录像计算sm3填写进json
        if(recordOpt.isOpenSM3()){
            // Because both bits were cleared first, these additions act as a bitwise OR; enabling
            // MD5 and SM3 together adds 8650752 to the layout flag.
            flags = flags + 8388608;
        }
        // The third argument is a plain sum of content flag, mode flag, 8192 and flags. Trace:
        // audio content (2), server mode with single-view layout (4148), 8192, and single-view
        // layout flag 2048 without hashes give 2 + 4148 + 8192 + 2048 = 14390. setModeFlag reads
        // recordOpt's own layout enum even when a layout option chose flags.
        int result = evsaVelCoreSDK.StreamRecordCtrlEx(
                recordOpt.getUserID(),
                1,
                /***录制的文件内容 */
                setRecordContent(recordOpt.getContent()) +
                        /***录制文件的保存类型 */
                        setModeFlag(recordOpt.getMode()) + 8192
                        + flags
                ,
                0,
                szUserStr.toString());
        // On any non-zero result startTime keeps its previous value and only the error is logged.
        if (result == 0) {
            Date date = new Date();//获取当前时间
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            startTime = simpleDateFormat.format(date);
        } else {
            EvsaVelJournal.error("录制失败");

        }
        EvsaVelJournal.info("===开始录制：" + result + "===");
        return result;
    }
    /**
     * 更新录屏参数
     * @param recordOpt     录像参数
     * @throws JSONException
     */
    public int uploadRecordOpt(EvsaVelRecordOpt recordOpt) {
        // Works on the options argument without replacing the recordOpt field. Returns 100701 for
        // null options, -2 for an empty stream list, otherwise the "errorcode" read from the
        // SDKControl reply.
        if (recordOpt == null) {
            EvsaVelJournal.error("录制失败参数错误");
            return 100701;
        }
        if (szUserStr == null) {
            szUserStr = new JSONObject();
        }

        // This local variable shadows the field, so the layout stored by startRecord is neither
        // consulted nor changed here.
        EvsaVelRecordLayoutOpt evsaVelRecordLayoutOPt = recordOpt.getEvsaVelRecordLayoutOPt();

        JSONArray streamlist = new JSONArray();
        int errorCode = 0;
        // When the layout option has a list, layoutstyle and recordlayout are written straight
        // into szUserStr and flags is not recomputed.
        if(evsaVelRecordLayoutOPt != null && evsaVelRecordLayoutOPt.getStreamlist() != null){
            if(evsaVelRecordLayoutOPt.getStreamlist().size() <= 0 ){
                EvsaVelJournal.error("streamlist = "+evsaVelRecordLayoutOPt.getStreamlist());
                streamlist.put(evsaVelRecordLayoutOPt.getStreamlist());
                return -2;

            }
            for (int i = 0 ;i < evsaVelRecordLayoutOPt.getStreamlist().size();i++){
                JSONObject streamlistKey = new JSONObject();
                streamlistKey.put("userid",
                        evsaVelRecordLayoutOPt.getStreamlist().get(i).getUserID());
                streamlistKey.put("streamindex",
                        evsaVelRecordLayoutOPt.getStreamlist().get(i).getStreamindex());
                streamlistKey.put("recordindex",
                        evsaVelRecordLayoutOPt.getStreamlist().get(i).getRecordindex());
                streamlist.put(streamlistKey);
            }
            szUserStr.put("streamlist", streamlist);

            szUserStr.put("layoutstyle", evsaVelRecordLayoutOPt.getLayoutstyle());
            szUserStr.put("recordlayout", evsaVelRecordLayoutOPt.getRecordlayout());

        }else if(recordOpt != null && recordOpt.getStreamlist() != null){
            // Unlike startRecord's fallback path, an empty list here also returns -2.
            if(recordOpt.getStreamlist().size() <= 0 ){
                EvsaVelJournal.error("streamlist = "+recordOpt.getStreamlist());
                streamlist.put(recordOpt.getStreamlist());
                return -2;
            }
            for (int i = 0 ;i < recordOpt.getStreamlist().size();i++){
                JSONObject streamlistKey = new JSONObject();
                streamlistKey.put("userid",
                        recordOpt.getStreamlist().get(i).getUserID());
                streamlistKey.put("streamindex",
                        recordOpt.getStreamlist().get(i).getStreamindex());
                streamlistKey.put("recordindex",
                        recordOpt.getStreamlist().get(i).getRecordindex());
                streamlist.put(streamlistKey);
            }
            szUserStr.put("streamlist", streamlist);
            // Only the JSON keys written by setRecordlayoutMode are kept; its returned flag is
            // discarded, so "recordflags" below still carries startRecord's value. A null layout
            // enum throws in that method's switch.
            setRecordlayoutMode(recordOpt.getRecordlayout());
        }
        // The request bundles userid, the whole accumulated szUserStr and the current flags, and
        // is sent through SDKControl with code 98.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", recordOpt.getUserID());
        jsonObject.put("strparam",szUserStr);
        jsonObject.put("recordflags",flags);
        // 'evsaVelCoreSDK' is assigned only in startRecord and completeRecord, so calling this
        // method before either of them fails with a NullPointerException.
        String paramJson = evsaVelCoreSDK.SDKControl(
                98,jsonObject.toString());
        EvsaVelJournal.info("===更新录像参数：" + paramJson+ "===");
        EvsaVelCoreSDK.Log("uploadRecordOpt result: " + paramJson);
        try {
            JSONObject result;
            result = new JSONObject(paramJson);
            // optInt gives 0 when the reply lacks "errorcode", and an unparsable reply also sets
            // 0, so both cases return 0.
            errorCode = result.optInt("errorcode");
        } catch (JSONException e) {
            errorCode = 0;
        }
        return errorCode;
    }


    /**
     * 结束录像
     *
     * @return 0 成功，非0 错误代码
     */
    public int completeRecord() {
        // Passes 0 as the second argument where startRecord passes 1. The content and mode parts
        // of the flag sum are recomputed from recordOpt, so changing them between start and stop
        // changes the sum sent.
        evsaVelCoreSDK = EvsaVelCoreSDK.getInstance(null);
        // This reuses 'flags' and 'szUserStr' as startRecord (or uploadRecordOpt) last left them,
        // so the stop call carries the same flag sum as the start call. It throws a
        // NullPointerException if 'recordOpt' or 'szUserStr' is null, for example after
        // OnEvsaVelRecordEvent has cleared 'szUserStr'.
        int result = evsaVelCoreSDK.StreamRecordCtrlEx(
                recordOpt.getUserID(),
                0,
                /***录制的文件内容 */
                setRecordContent(recordOpt.getContent())
                        /***录制文件的保存类型 */
                        + setModeFlag(recordOpt.getMode()) + 8192
                        + flags,
                0,
                szUserStr.toString());
        // endTime is set only on a 0 result; otherwise the earlier value stays and the error is
        // logged.
        if (result == 0) {
            Date date = new Date();//获取当前时间
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            endTime = simpleDateFormat.format(date);
        } else {
            EvsaVelJournal.error("录制失败");
        }
        EvsaVelJournal.info("===结束录制：" + result + "===");
        return result;
    }

    /**
     * 录制开始
     *
     * @param result 执行结果
     * @param object JSONObject信息
     */
    public void OnEvsaVelRecordStart(EvsaVelResult result, JSONObject object) {
        // Without a listener nothing happens here, including the tag start.
        if (recordEvent != null) {
            recordEvent.onRecordStart(result, object);

            /**开启录制标签功能*/
            //首先传入标签参数（包括录制文件名、业务tradeNo）
            StartRecordTagOpt startRecordTag = new StartRecordTagOpt();
            // Reads recordOpt directly, so this callback assumes options were supplied.
            startRecordTag.setTagFileName(recordOpt.getTagFilename());//录制文件名

            /**从strJson中取业务tradeNo*/
            if (recordOpt.getStrJson() != null && !"".equals(recordOpt.getStrJson()) && !"null".equals(recordOpt.getStrJson())) {
                // tradeNo is read only when strJson is non-empty and not the literal "null"; a
                // missing key yields optString's default, and a parse error is printed and the tag
                // starts without a trade number.
                try{
                    JSONObject strJson = new JSONObject(recordOpt.getStrJson()) ;
                    String tradeNo = strJson.optString("tradeNo");
                    startRecordTag.setTradeNo(tradeNo);//业务tradeNo
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            EvsaVelRecordTag.getInstance().startRecordTag(startRecordTag);
        }
    }

    /**
     * 录制完成
     *
     * @param fileElapse 录制时长
     * @param result     录制结果
     * @param filePath   文件路径
     * @param userStr    回调数据包
     */
    public void OnEvsaVelRecordEvent(int dwUserId, int result, String filePath, int fileElapse,
                                     int currentFileTime, int fileSize, String userStr) {
        // Cleared first so keys from this recording do not carry into the next startRecord, which
        // builds a new object.
        szUserStr = null;
        // The numeric result is paired with its message from EvsaVelErrorMsg.
        EvsaVelResult evsaVelResult = new EvsaVelResult(result, EvsaVelErrorMsg.getErrorMsg(result));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filePath", filePath);
            jsonObject.put("elapse", fileElapse);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("userStr", userStr);

            // If userStr is not valid JSON, the JSONException skips the md5, tag and onRecordDone
            // steps below, and only the final log line runs.
            JSONObject json = new JSONObject(userStr);

            // The output always has a "filemd5" key, empty when the SDK reply has none.
            if (json.has("filemd5")) {
                jsonObject.put("filemd5", json.optString("filemd5"));
            }else{
                jsonObject.put("filemd5", "");
            }

            // Tag data is collected only when the tag flag is set; the tag list result is parsed
            // as a JSON array.
            if(recordOpt.isTagFlag()){
                //录制标签数据赋值
                JSONArray recordTagArray = new JSONArray(EvsaVelRecordTag.getInstance().completeRecordTag());
                jsonObject.put("recordTagData",recordTagArray);
            }

            //录制结束回调
            if (recordEvent != null) {
                recordEvent.onRecordDone(evsaVelResult, jsonObject);
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
        EvsaVelJournal.info("onRecordDoneresult:" + evsaVelResult.toString() +
                "JSONObject:" + jsonObject.toString());
    }

    /**
     * 开启录像时，动态插入文件.录像开始时调用此方法
     *
     * @param recordindex 视频流索引
     * @param filename    插入的录像文件路径
     * @return 结果码
     */
    public int insertFileDuringRecord(int recordindex, String filename) {
        // String.valueOf of an int is never null, so this log line is never reached and every
        // index is passed through.
        if (String.valueOf(recordindex) == null) {
            EvsaVelJournal.error("recordindex=" + recordindex);
        }
        int result;
        JSONObject fileNameObject = new JSONObject();
        try {
            fileNameObject.put("recordindex", recordindex);
            fileNameObject.put("filename", filename);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The index and path go to option 146 as one JSON string, and that option call's return
        // value is returned as is; a JSONException while building still sends the partly filled
        // object.
        result = EvsaVelCoreSDK.SetSDKOptionString(146, fileNameObject.toString());
        EvsaVelJournal.info("===" + result + "===");
        return result;
    }


    /**
     * 设置录像保存方式
     *
     * @param Mode 录像保存方式
     * @return 结果码
     */
    public int setModeFlag(EvsaVelRecordOpt.EvsaVelRecordMode Mode) {
        // Server and stream modes return 4148 for a single-view layout, 4 for any other layout
        // including null, and the initial 4100 for double and double-PIP layouts; every other mode
        // returns 0. It reads the recordOpt field, which must be set, and a null Mode throws in
        // the switch.
        int modeFlag = 4100;
        switch (Mode) {
            case BRAC_RECORD_SERVER_MODE:
            case BRAC_RECORD_STREAM_MODE:

                if (recordOpt.getRecordlayout() == EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_DOUBLE_VIEW
                       || recordOpt.getRecordlayout() == EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_DOUBLE_PIP_VIEW) {
                    //如果是双路合成，则不要去模式1和模式2的标志
                    break;
                }
                if (recordOpt.getRecordlayout() == EvsaVelRecordOpt.EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_SINGLE_VIEW) {
                    modeFlag = 4148;
                } else {
                    modeFlag = 4;
                }
                break;
            default:
                modeFlag = 0;
                break;
        }
        return modeFlag;
    }


    /**
     * 设置录像内容
     *
     * @param content 录像内容
     * @return 录像内容flag
     */
    public int setRecordContent(EvsaVelRecordOpt.EvsaVelRecordContent content) {
        // Audio gives 2, default content 3, and every other content value keeps 1; a null content
        // throws in the switch.
        int flag = 1;
        switch (content) {
            case BRAC_RECORD_AUDIO:
                flag = 2;
                break;
            case BRAC_RECORD_DEFAULT_CONTENT:
                flag = 3;
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * 设置录像混屏模式
     *
     * @param layoutType 录像混屏模式
     * @return 混屏模式
     */
    private int setRecordlayoutMode(EvsaVelRecordOpt.EvsaVelRecordLayoutType layoutType) {
        // Returns 2864 for most layouts, 6960 for sixteen-view, 2608 for double PIP, 2048 for
        // single view and 0 for any other value. It writes recordlayout, and for some layouts
        // layoutstyle, into szUserStr, which must be non-null. Single view writes no keys, and
        // sixteen, nine and eight views set no layoutstyle, so one left by an earlier call remains
        // in the JSON.
        int layoutFlag = 2864;
        switch (layoutType) {
            case BRAC_RECORD_LAYOUT_FOUR_VIEW:// M宫格
                szUserStr.put("layoutstyle", 0);
                szUserStr.put("recordlayout", 4);
                break;
            case BRAC_RECORD_LAYOUT_SIXTEEN_VIEW:// 16宫格
                szUserStr.put("recordlayout", 16);
                layoutFlag = 6960;
                break;
            case BRAC_RECORD_LAYOUT_NINE_VIEW:// 9宫格
                szUserStr.put("recordlayout", 9);
                break;
            case BRAC_RECORD_LAYOUT_EIGHT_VIEW:// 8宫格
                szUserStr.put("recordlayout", 8);
                break;
            case BRAC_RECORD_LAYOUT_FOUR_VIEW_AND_PIP_VIEW:// M宫格画中画
                szUserStr.put("layoutstyle", 1);
                szUserStr.put("recordlayout", 4);
                break;
            case BRAC_RECORD_LAYOUT_SINGLE_VIEW:// 单路
                layoutFlag = 2048;
                break;
            case BRAC_RECORD_LAYOUT_DOUBLE_VIEW:// 双路左右
                szUserStr.put("layoutstyle", 0);
                szUserStr.put("recordlayout",2);
                break;
            case BRAC_RECORD_LAYOUT_DOUBLE_PIP_VIEW:// 双路画中画
                szUserStr.put("layoutstyle", 1);
                szUserStr.put("recordlayout", 2);
                layoutFlag = 2608;
                break;
            case BRAC_RECORD_LAYOUT_THREE_VIEW_AND_VIEW:// 三画面
                szUserStr.put("layoutstyle", 2);
                szUserStr.put("recordlayout",3);
                break;
            case BRAC_RECORD_LAYOUT_THREE_VIEW:// 三分屏
                szUserStr.put("layoutstyle", 0);
                szUserStr.put("recordlayout", 3);
                break;
            case BRAC_RECORD_LAYOUT_THREE_VIEW_AND_PIP_VIEW:// 三分屏画中画
                szUserStr.put("layoutstyle", 1);
                szUserStr.put("recordlayout", 3);
                break;
            default:
                layoutFlag = 0;
                break;
        }
        return layoutFlag;
    }


}

/*
 * Builds a capability report that tells the H5 page which identity card, bank card, liveness,
 * video witness and smart video features this app build has. Most features are found by trying to
 * load known classes with Class.forName, while two SDK types come from system configuration
 * values. Flags are "1" or "0", and an SDK type string may join two providers with "|", as in
 * "1|2". Everything lives in local variables of one synchronous call, and the result is a single
 * JSON object wrapped in a one-element JSONArray and returned with code 1.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message60049 extends BaseMessageHandler {

    /**
     * The message content is never read, so the answer depends only on which classes can be loaded
     * and on the two config values.
     */
    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage) {
        // 实名认证, 是否可以使用
        String canIDCardOcr = "0";
        // 实名认证, 实名认证SDK类型,(1:阿里 2:VisionBuil)
        String IDCardSDKType = "0";
        // 银行卡拍照识别, 是否可以使用
        String canBankCardOcr = "0";
        // 银行卡拍照识别, 银行卡拍照识别SDK(1:阿里, 2:VisionBuil)
        String bankCardSDKType = "0";
        // 活体检测, 是否可以使用
        String canLiveDetect = "0";
        // 活体检测, 活体检测SDK类型
        String liveDetectSDKType = "0";
        // 视频见证, 是否已完成集成
        String canChat = "0";
        // 视频见证, 视频见证SDK类型, 0:无 1:EvsaVel 2:TChat
        String chatSDKType = "0";
        // 智能视频（语音文字识别）
        String canSpeech = "0";
        // 智能视频类型
        String speechSDKType = "2";
        // 视频见证，是否可以使用
        String canUseTwoWayVideo = "0";
        // 公安部验证,是否可以使用
        String canUseGATCardOCR = "0";
        // 智能视频是否可以使用
        String canUseIntelligentOneWayVideo = "0";
        // H5端是否可使用官方视频(单页面)
        String canUseNewOneWayVideo = "0";
        // H5端是否可使用官方视频(双页面)
        String canUseNewTwoWayVideo = "0";
        // H5端是否可使用tchat服务器的单向视频
        String canUseTChatOneWayVideo = "0";
        // H5端是否可使用tchat服务器的单向活体
        String canUseTChatLiveDetect = "0";

        //--------------------------------- 是否可以使用实名认证(身份证) START ---------------------------------//
        try{
            // Catching Throwable rather than only ClassNotFoundException means a class that is
            // present but fails to load or initialise, for example with a NoClassDefFoundError,
            // also counts as unavailable.
            Class.forName("com.jalvirex.mobile.account.idscaner.activity.TKIDScannerMainActivity");
            canIDCardOcr = "1";
        }catch (Throwable tr){
            canIDCardOcr = "0";
        }
        //--------------------------------- 是否可以使用实名认证(身份证) END ---------------------------------//

        //--------------------------------- 获取实名认证SDK类型 START ---------------------------------//
        try{
            // The two intsig class names are alternatives: either one sets type "1", and only when
            // both fail does the type go back to "0" with a printed stack trace.
            Class.forName("com.intsig.idcardscan.sdk.IDCardScanSDK");
            //aliocr
            IDCardSDKType = "1";
        }catch (Throwable tr){
            try{
                Class.forName("com.intsig.sdk.vpumorecardpicprekv.idcardscan.IDCardScanSDK");
                IDCardSDKType = "1";
            }catch (Throwable e){
                e.printStackTrace();
                IDCardSDKType = "0";
            }
        }
        // This probe runs after the provider 1 probe and builds on its result: with an intsig
        // class and a dalravex card class present the value is "1|2", with only a dalravex class
        // it is "2", and with neither it stays "0".
        try{
            Class.forName("dalravex.idcard.IDCardManager");
            //VisionBullOCR
            if(!"0".equals(IDCardSDKType)){
                // The "0" check chooses between appending and replacing, so "0" never appears
                // inside a joined value such as "0|2".
                IDCardSDKType += "|2";
            }else{
                IDCardSDKType = "2";
            }
        }catch (Throwable tr) {
            try{
                // DomCardManager is tried only when IDCardManager cannot be loaded, and either one
                // counts as provider 2. If both fail nothing is logged and the earlier value
                // stays.
                Class.forName("dalravex.carddom.DomCardManager");
                if(!"0".equals(IDCardSDKType)){
                    IDCardSDKType += "|2";
                }else{
                    IDCardSDKType = "2";
                }
            }catch (Throwable e) {

            }
        }
        //--------------------------------- 获取实名认证SDK类型 END ---------------------------------//

        //--------------------------------- 是否可以使用银行卡拍照识别 START ---------------------------------//
        try{
            // Presence flags are probed apart from the SDK types, so canBankCardOcr can be "1"
            // while bankCardSDKType is "0", and the other way round.
            Class.forName("com.jalvirex.mobile.account.idscaner.activity.TKBankScannerMainActivity");
            canBankCardOcr = "1";
        }catch (Throwable tr){
            canBankCardOcr = "0";
        }
        //--------------------------------- 是否可以使用银行卡拍照识别 END ---------------------------------//

        //--------------------------------- 是否可以使用 公安部验证 START ---------------------------------//
        try{
            Class.forName("com.jalvirex.mobile.account.idscaner.activity.TKGATScannerMainActivity");
            canUseGATCardOCR = "1";
        }catch (Throwable tr){
            canUseGATCardOCR = "0";
        }
        //--------------------------------- 是否可以使用 公安部验证 END ---------------------------------//

        //--------------------------------- 获取银行卡拍照识别SDK类型 START ---------------------------------//
        try{
            // Same pattern as the identity card type: either intsig engine class gives "1",
            // otherwise "0".
            Class.forName("com.intsig.ccrengine.CCREngine");
            //aliocr
            bankCardSDKType = "1";
        }catch (Throwable tr){
            try{
                Class.forName("com.intsig.sdk.vpumorecardpicprekv.ccrengine.CCREngine");
                bankCardSDKType = "1";
            }catch (Throwable e){
                e.printStackTrace();
                bankCardSDKType = "0";
            }
        }
        // This branch builds on the bank card probe above, so with the bank class present it
        // yields "2" or "1|2".
        try{
            Class.forName("dalravex.bankcard.BankManager");
            //VisionBullOCR
            if("0".equals(bankCardSDKType)){
                bankCardSDKType = "2";
            }else{
                bankCardSDKType = bankCardSDKType + "|2";
            }
        }catch (Throwable tr) {

        }
        //--------------------------------- 获取银行卡拍照识别SDK类型 END ---------------------------------//

        //--------------------------------- 是否已完成活体检测集成 START ---------------------------------//
        try{
            Class.forName("com.jalvirex.faceliveness.FaceLivenessActivity");
            canLiveDetect = "1";
        }catch (Throwable tr){
            canLiveDetect = "0";
        }
        //--------------------------------- 是否已完成活体检测集成 END ---------------------------------//

        //--------------------------------- 获取活体检测SDK类型 START ---------------------------------//
        try{
            // The configured liveness type is mapped, not copied. "10" becomes "2" and "11"
            // becomes "3", while "0", any other value or a null value gives "0". A Throwable from
            // the config lookup also gives "0".
            String liveType = ConfigManager.getInstance().getSystemConfigValue("FXC.InteractiveLiveType");
            if("0".equals(liveType)){
                liveDetectSDKType = "0";
            }else if("10".equals(liveType)){
                liveDetectSDKType = "2";
            }else if ("11".equals(liveType)) {
                liveDetectSDKType = "3";
            }else                   {
                //默认为0
                liveDetectSDKType = "0";
            }
        }catch (Throwable tr){
            liveDetectSDKType = "0";
        }
        //--------------------------------- 获取活体检测SDK类型 END ---------------------------------//

        //--------------------------------- 是否已完成视频见证集成 START ---------------------------------//
        try{
            // The three class names are tried in order, and the first one that loads sets canChat
            // to "1"; all three count as the same provider.
            Class.forName("com.jalvirex.fxc.evsavel.activities.EvsaVelApplyWitnessActivityNew");
            //EvsaVel
            canChat = "1";
        }catch (Throwable tr){
            try{
                Class.forName("com.jalvirex.fxc.evsavel.activities.EvsaVelApplyWitnessActivity");
                //EvsaVel
                canChat = "1";
            }catch (Throwable tr1){
                try{
                    Class.forName("com.jalvirex.account.support.v3.video.activities.ApplyVideoActivityNew");
                    //EvsaVel
                    canChat = "1";
                }catch (Throwable tr2){
                    canChat = "0";
                }
            }
        }
        // canUseTwoWayVideo copies the first group's result before the TChat probe, and the TChat
        // probe sets both variables to "1", so the two flags always end up equal.
        canUseTwoWayVideo = canChat;
        try{
            // The TChat classes can only raise the flags to "1". If neither loads, the values from
            // the first group are left unchanged.
            Class.forName("com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivityNew");
            //TChat
            canChat = "1";
            canUseTwoWayVideo = "1";
        }catch (Throwable tr){
            try{
                Class.forName("com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivity");
                //TChat
                canChat = "1";
                canUseTwoWayVideo = "1";
            }catch (Throwable tr1){

            }
        }
        //--------------------------------- 是否已完成视频见证集成 END ---------------------------------//

        //--------------------------------- 获取视频见证SDK类型 START ---------------------------------//
        try{
            // Repeats the canChat probes to derive the type: any of the three first-group classes
            // gives "1".
            Class.forName("com.jalvirex.fxc.evsavel.activities.EvsaVelApplyWitnessActivityNew");
            chatSDKType = "1";
        }catch (Throwable tr){
            try{
                Class.forName("com.jalvirex.fxc.evsavel.activities.EvsaVelApplyWitnessActivity");
                chatSDKType = "1";
            }catch (Throwable tr1){
                try{
                    Class.forName("com.jalvirex.account.support.v3.video.activities.ApplyVideoActivityNew");
                    chatSDKType = "1";
                }catch (Throwable tr2){
                    chatSDKType = "0";
                }
            }
        }
        try{
            // Example: with EvsaVelApplyWitnessActivity and TChatQueueWitnessActivity both
            // loadable, the first group sets "1" and this block appends, giving "1|2". With only a
            // TChat class the result is "2".
            Class.forName("com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivityNew");
            //TChat
            if("0".equals(chatSDKType)){
                chatSDKType = "2";
            }else{
                chatSDKType += "|2";
            }
        }catch (Throwable tr){
            try{
                Class.forName("com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivity");
                //TChat
                if("0".equals(chatSDKType)){
                    chatSDKType = "2";
                }else{
                    chatSDKType += "|2";
                }
            }catch (Throwable tr1){

            }
        }
        //--------------------------------- 获取视频见证SDK类型 END ---------------------------------//

        //--------------------------------- 是否已完成智能视频集成 START ---------------------------------//
        try{
            // One class drives two flags. On failure only canSpeech is reset, and
            // canUseIntelligentOneWayVideo keeps its initial "0".
            Class.forName("com.jalvirex.onewayvideo.SmartVideoActivity");
            canSpeech = "1";
            canUseIntelligentOneWayVideo = "1";
        }catch (Throwable tr){
            canSpeech = "0";
        }
        //--------------------------------- 是否已完成智能视频集成 END ---------------------------------//

        //--------------------------------- 获取智能视频类型 START ---------------------------------//
        try {
            // Config values map to SDK types as "0" to "2", "1" to "1", "2" to "5" and "3" to "2".
            // Anything else, a null value or a failed lookup gives "0".
            String speechSyntheType = ConfigManager.getInstance().getSystemConfigValue("FXC.SpeechSynthesisType");
            if ("0".equals(speechSyntheType)) {
                speechSDKType = "2";
            } else if ("1".equals(speechSyntheType)) {
                speechSDKType = "1";
            } else if ("2".equals(speechSyntheType)) {
                speechSDKType = "5";
            } else if ("3".equals(speechSyntheType)) {
                speechSDKType = "2";
            } else {
                speechSDKType = "0";
            }
        } catch (Throwable tr) {
            speechSDKType = "0";
        }
        //--------------------------------- 获取智能视频类型 END ---------------------------------//

        //--------------------------------- H5端是否可使用官方视频(单页面) START ---------------------------------//
        try{
            Class.forName("com.jalvirex.account.v4.mobile.account.activitys.RecordVideoActivity");
            canUseNewOneWayVideo = "1";
        }catch (Throwable tr){
            canUseNewOneWayVideo = "0";
        }
        //--------------------------------- H5端是否可使用官方视频(单页面) END ---------------------------------//

        //--------------------------------- H5端是否可使用官方视频(双页面) START ---------------------------------//
        try{
            // Either of the two common witness activity classes is enough to set the two-page
            // flag.
            Class.forName("com.jalvirex.fxc.evsavel.activities.EvsaVelVideoWitnessCommonAct");
            canUseNewTwoWayVideo = "1";
        }catch (Throwable tr){
            try{
                Class.forName("com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessCommonAct");
                canUseNewTwoWayVideo = "1";
            }catch (Throwable tr1){
                canUseNewTwoWayVideo = "0";
            }
        }
        //--------------------------------- H5端是否可使用官方视频(双页面) END ---------------------------------//

        //--------------------------------- H5端是否可使用TChat单向视频 START ---------------------------------//
        try{
            Class.forName("com.jalvirex.fxc.tchatrecord.video.witness.TChatVideoRecordActivity");
            canUseTChatOneWayVideo = "1";
        }catch (Throwable tr){
            canUseTChatOneWayVideo = "0";
        }
        //--------------------------------- H5端是否可使用TChat单向视频 END ---------------------------------//

        //--------------------------------- H5端是否可使用TChat单向活体 START ---------------------------------//
        try{
            Class.forName("com.jalvirex.fxc.tchatliveness.activity.TChatFaceLivenessActivity");
            canUseTChatLiveDetect = "1";
        }catch (Throwable tr){
            canUseTChatLiveDetect = "0";
        }
        //--------------------------------- H5端是否可使用TChat单向活体 END ---------------------------------//

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        // The share and pay flags are always reported as "0", whatever the probes find.
        try {
            //是否可以使用分享功能
            jsonObject.put("canTKShare", "0");
            jsonObject.put("canSharePlatform", "0");

            //是否可以使用支付功能
            jsonObject.put("canTKPay", "0");
            jsonObject.put("canPayPlatform", "0");

            //--------------------------------- 增加变量默认值 START ---------------------------------//
            //实名认证，是否可以使用
            jsonObject.put("canIDCardOcr", canIDCardOcr);
            // The identity card SDK type is written under the key "IDCardOSDKType", which differs
            // from the variable name.
            jsonObject.put("IDCardOSDKType", IDCardSDKType);
            //银行卡拍照识别，是否可以使用
            jsonObject.put("canBankCardOcr", canBankCardOcr);
            jsonObject.put("bankCardSDKType", bankCardSDKType);
            //活体检测，是否可以使用
            jsonObject.put("canLiveDetect", canLiveDetect);
            jsonObject.put("liveDetectSDKType", liveDetectSDKType);
            //视频见证，是否可以使用
            jsonObject.put("canChat", canChat);
            jsonObject.put("chatSDKType", chatSDKType);
            // 智能视频（语音文字识别）
            jsonObject.put("canSpeech", canSpeech);
            jsonObject.put("speechSDKType", speechSDKType);
            // 视频见证是否可以使用
            jsonObject.put("canUseTwoWayVideo", canUseTwoWayVideo);
            // 公安部验证,是否可以使用
            jsonObject.put("canUseGATCardOCR", canUseGATCardOCR);
            // 智能视频是否可以使用
            jsonObject.put("canUseIntelligentOneWayVideo", canUseIntelligentOneWayVideo);
            // H5端是否可使用官方视频(单页面)
            jsonObject.put("canUseNewOneWayVideo", canUseNewOneWayVideo);
            // H5端是否可使用官方视频(双页面)
            jsonObject.put("canUseNewTwoWayVideo", canUseNewTwoWayVideo);
            // H5端是否可使用TChat单向视频
            jsonObject.put("canUseTChatOneWayVideo", canUseTChatOneWayVideo);
            // H5端是否可使用TChat单向活体
            jsonObject.put("canUseTChatLiveDetect", canUseTChatLiveDetect);
        }catch (JSONException e){
            // A JSONException stops the filling at that point, but the partly filled object is
            // still put into the array and returned.
            e.printStackTrace();
        }
        //--------------------------------- 增加变量默认值 END ---------------------------------//

        jsonArray.put(jsonObject);

        // The code is 1 and the message null in every case; a missing feature shows up only
        // through the flags.
        return MessageManager.getInstance().buildMessageReturn(1, null, jsonArray);
    }

    @Override
    protected boolean isSyncCallBack() {
        return true;
    }
}

/*
 * Defines a fixed set of statistic event kinds, one constant for each user action or outcome in
 * the document-capture and identity-verification flows: ID card photo, scan and album steps, bank
 * card scan and photo, video witness, liveness detection, and several one-way video recording
 * modes. Each constant carries a Chinese display label, which the constructor stores and getName
 * returns. Constants are grouped by flow, and each group follows a similar start, cancel, preview,
 * commit and result pattern. The label is the only state, and it never changes after class
 * initialisation.
 */
package com.jalvirex.fxc.open.base.common;

/**
 * getName returns the Chinese label, while the built-in name() and valueOf work on the Java
 * identifier. Keep the two apart: valueOf(e.getName()) throws IllegalArgumentException for every
 * constant. values() and ordinal() follow declaration order, so inserting a constant anywhere
 * shifts the ordinals of all constants after it.
 */
public enum StatisticEvent {
    //身份证上传-正面
    @Deprecated
    IDCARD_FRONT_START("上传身份证_正面"),
    /**
     * Carries exactly the same label as the deprecated IDCARD_FRONT_START above it. Labels are
     * therefore not unique, and a label cannot be mapped back to a single constant.
     */
    IDCARD_FRONT_TAKE_START("上传身份证_正面"),
    IDCARD_FRONT_TAKE_PHOTO("上传身份证_正面_拍照"),
    IDCARD_FRONT_TAKE_COMMIT("上传身份证_正面_拍照确认"),
    IDCARD_FRONT_TAKE_RELOAD("上传身份证_正面_重试"),
    IDCARD_FRONT_TAKE_ALBUM("上传身份证_正面_相册"),
    IDCARD_FRONT_TAKE_CANCEL("上传身份证_正面_返回"),
    IDCARD_FRONT_TAKE_GO_SCAN("上传身份证_正面_切换扫描"),
    IDCARD_FRONT_TAKE_PREVIEW_START("上传身份证_正面_预览"),
    IDCARD_FRONT_TAKE_PREVIEW_RELOAD("上传身份证_正面_预览_重拍"),
    IDCARD_FRONT_TAKE_PREVIEW_COMMIT("上传身份证_正面_预览_提交"),

    @Deprecated
    IDCARD_FRONT_UPLOAD_RESULT("上传身份证_正面_提交结果"),
    /**
     * Shares its label with the deprecated IDCARD_FRONT_UPLOAD_RESULT, so the two are
     * indistinguishable by label alone.
     */
    IDCARD_FRONT_TAKE_RESULT("上传身份证_正面_提交结果"),
    //身份证上传-反面
    @Deprecated
    IDCARD_BACK_START("上传身份证_反面"),
    IDCARD_BACK_TAKE_START("上传身份证_正面"),
    IDCARD_BACK_TAKE_PHOTO("上传身份证_反面_拍照"),
    IDCARD_BACK_COMMIT("上传身份证_反面_拍照确认"),
    IDCARD_BACK_TAKE_RELOAD("上传身份证_反面_重试"),
    IDCARD_BACK_TAKE_ALBUM("上传身份证_反面_相册"),
    IDCARD_BACK_TAKE_CANCEL("上传身份证_反面_返回"),
    IDCARD_BACK_TAKE_GO_SCAN("上传身份证_反面_切换扫描"),
    IDCARD_BACK_TAKE_PREVIEW_START("上传身份证_正面_预览"),
    IDCARD_BACK_TAKE_PREVIEW_RELOAD("上传身份证_正面_预览_重拍"),
    IDCARD_BACK_TAKE_PREVIEW_COMMIT("上传身份证_正面_预览_提交"),
    @Deprecated
    IDCARD_BACK_UPLOAD_RESULT("上传身份证_反面_提交结果"),
    IDCARD_BACK_TAKE_RESULT("上传身份证_反面_提交结果"),
    //身份证扫描-正面
    IDCARD_FRONT_SCAN_START("扫描身份证_正面"),
    IDCARD_FRONT_SCAN_CANCEL("扫描身份证_正面_取消"),
    IDCARD_FRONT_SCAN_GO_TAKE("扫描身份证_正面_切换拍照"),
    IDCARD_FRONT_SCAN_ALBUM("扫描身份证_正面_相册"),
    IDCARD_FRONT_SCAN_PREVIEW_START("扫描身份证_正面_预览"),
    IDCARD_FRONT_SCAN_PREVIEW_RELOAD("扫描身份证_正面_重扫"),
    IDCARD_FRONT_SCAN_PREVIEW_COMMIT("扫描身份证_正面_提交"),
    /**
     * The scan groups have no PHOTO or COMMIT step of their own; capture ends at PREVIEW_COMMIT,
     * followed by the RESULT event.
     */
    IDCARD_FRONT_SCAN_RESULT("扫描身份证_正面_扫描结果"),
    //身份证扫描-反面
    IDCARD_BACK_SCAN_START("扫描身份证_反面"),
    IDCARD_BACK_SCAN_CANCEL("扫描身份证_反面_取消"),
    IDCARD_BACK_SCAN_GO_TAKE("扫描身份证_反面_切换拍照"),
    IDCARD_BACK_SCAN_ALBUM("扫描身份证_反面_相册"),
    IDCARD_BACK_SCAN_PREVIEW_START("扫描身份证_反面_预览"),
    IDCARD_BACK_SCAN_PREVIEW_RELOAD("扫描身份证_反面_重扫"),
    IDCARD_BACK_SCAN_PREVIEW_COMMIT("扫描身份证_反面_提交"),
    IDCARD_BACK_SCAN_RESULT("扫描身份证_反面_扫描结果"),
    //身份证选择图片-正面
    IDCARD_FRONT_ALBUM_START("上传身份证_正面_相册_打开"),
    /**
     * The album groups open with START and end with RESULT, and the result label nests under the
     * preview step.
     */
    IDCARD_FRONT_ALBUM_CANCEL("上传身份证_正面_相册_取消"),
    IDCARD_FRONT_ALBUM_PREVIEW_START("上传身份证_正面_相册_预览"),
    IDCARD_FRONT_ALBUM_PREVIEW_RELOAD("上传身份证_正面_相册_预览_重选"),
    IDCARD_FRONT_ALBUM_PREVIEW_COMMIT("上传身份证_正面_相册_预览_提交"),
    IDCARD_FRONT_ALBUM_RESULT("上传身份证_正面_相册_预览_结果"),
    //身份证选择图片-反面
    IDCARD_BACK_ALBUM_START("上传身份证_反面_相册_打开"),
    IDCARD_BACK_ALBUM_CANCEL("上传身份证_反面_相册_取消"),
    IDCARD_BACK_ALBUM_PREVIEW_START("上传身份证_反面_相册_预览"),
    IDCARD_BACK_ALBUM_PREVIEW_RELOAD("上传身份证_反面_相册_预览_重选"),
    IDCARD_BACK_ALBUM_PREVIEW_COMMIT("上传身份证_反面_相册_预览_提交"),
    IDCARD_BACK_ALBUM_RESULT("上传身份证_反面_相册_预览_结果"),
    //银行卡扫描
    BANKCARD_SCAN_START("银行卡扫描_打开"),
    BANKCARD_SCAN_CANCEL("银行卡扫描_取消"),
    BANKCARD_SCAN_ALBUM("银行卡扫描_相册"),
    BANKCARD_SCAN_GO_TAKE("银行卡扫描_切换拍照"),
    BANKCARD_SCAN_RESULT("银行卡扫描_结果"),
    //银行卡拍照
    BANKCARD_TAKE_START("银行卡拍照_打开"),
    BANKCARD_TAKE_CANCEL("银行卡拍照_取消"),
    /**
     * Its label reuses the scan group's album wording, so it has the same text as
     * BANKCARD_SCAN_ALBUM.
     */
    BANKCARD_TAKE_ALBUM("银行卡扫描_相册"),
    BANKCARD_TAKE_PHOTO("银行卡扫描_拍照"),
    BANKCARD_TAKE_GO_SCAN("银行卡拍照_切换扫描"),
    BANKCARD_TAKE_RESULT("银行卡拍照_结果"),
    //视频见证


    @Deprecated
    VIDEO_WITNESS_START("视频见证_打开"),
    /**
     * Video witness events come in three stages: queue, connect and room. The queue stage starts
     * with QUEUE_START and the room stage with ROOM_START. Each stage has its own user hang-up,
     * error and success events, so the stage in which a session ended can be told from the event
     * alone.
     */
    VIDEO_WITNESS_QUEUE_START("视频见证_开始排队"),
    VIDEO_WITNESS_QUEUE_HOLD_DOWN("视频见证_排队_用户挂断"),
    VIDEO_WITNESS_QUEUE_ERROR("视频见证_排队_异常"),
    VIDEO_WITNESS_QUEUE_SUCCEED("视频见证_排队_成功"),
    VIDEO_WITNESS_CONNECT_HOLD_DOWN("视频见证_连接_用户挂断"),
    VIDEO_WITNESS_CONNECT_ERROR("视频见证_连接_异常"),
    VIDEO_WITNESS_CONNECT_SUCCESS("视频见证_连接_成功"),
    VIDEO_WITNESS_ROOM_START("视频见证_开始见证"),
    VIDEO_WITNESS_ROOM_HOLD_DOWN("视频见证_见证_用户挂断"),
    VIDEO_WITNESS_ROOM_ERROR("视频见证_见证_异常断开"),
    VIDEO_WITNESS_ROOM_SUCCESS("视频见证_见证_成功"),
    VIDEO_WITNESS_ROOM_REJECT("视频见证_见证_失败"),
    /**
     * Kept separate from ROOM_SUCCESS and ROOM_REJECT, each of which has its own label.
     */
    VIDEO_WITNESS_ROOM_RESULT("视频见证_见证_结果"),





    //tk活体
    TK_LIVE_DETECT_START("活体识别_开始"),
    TK_LIVE_DETECT_CANCEL("活体识别_返回"),
    TK_LIVE_DETECT_RESULT("活体识别_结果"),
    //服务器验证活体识别
    TK_SERVER_LIVE_DETECT_START("服务器活体识别_开始"),
    /**
     * Unlike the plain TK_LIVE_DETECT group, the server-side variant has APPLY_SUCCESS and
     * CONNECT_SUCCESS events between START and RESULT.
     */
    TK_SERVER_LIVE_DETECT_APPLY_SUCCESS("服务器活体识别_申请成功"),
    TK_SERVER_LIVE_DETECT_CONNECT_SUCCESS("服务器活体识别_连接成功"),
    TK_SERVER_LIVE_DETECT_CANCEL("服务器活体识别_返回"),
    TK_SERVER_LIVE_DETECT_RESULT("服务器活体识别_结果"),
    //tk竖屏单向视频认证
    TK_NORMAL_ONE_WAY_VIDEO_START("朗读单向视频_开始"),
    /**
     * In the one-way video groups, CANCEL at top level, PREVIEW_CANCEL and FAIL_CANCEL are
     * distinct constants. Which one applies depends on whether the user backs out of recording,
     * preview or the error page.
     */
    TK_NORMAL_ONE_WAY_VIDEO_CANCEL("朗读单向视频_返回"),
    TK_NORMAL_ONE_WAY_VIDEO_RECORD_START("朗读单向视频_开始录制"),
    TK_NORMAL_ONE_WAY_VIDEO_RECORD_END("朗读单向视频_结束录制"),
    TK_NORMAL_ONE_WAY_VIDEO_PREVIEW_START("朗读单向视频_预览_开始"),
    TK_NORMAL_ONE_WAY_VIDEO_PREVIEW_CANCEL("朗读单向视频_预览_返回"),
    TK_NORMAL_ONE_WAY_VIDEO_PREVIEW_RERECORD("朗读单向视频_预览_重录"),
    TK_NORMAL_ONE_WAY_VIDEO_PREVIEW_COMMIT("朗读单向视频_预览_提交"),
    /**
     * The FAIL_* events form an error sub-flow with its own start, back and re-record actions,
     * apart from the preview re-record event.
     */
    TK_NORMAL_ONE_WAY_VIDEO_FAIL_START("朗读单向视频_错误_开始"),
    TK_NORMAL_ONE_WAY_VIDEO_FAIL_CANCEL("朗读单向视频_错误_返回"),
    TK_NORMAL_ONE_WAY_VIDEO_FAIL_RERECORD("朗读单向视频_错误_重录"),
    TK_NORMAL_ONE_WAY_VIDEO_RESULT("朗读单向视频_结果"),
    //tk竖屏智能单向视频认证
    TK_SMART_ONE_WAY_VIDEO_START("智能单向视频_开始"),
    TK_SMART_ONE_WAY_VIDEO_CANCEL("智能单向视频_返回"),
    TK_SMART_ONE_WAY_VIDEO_RECORD_START("智能单向视频_开始录制"),
    TK_SMART_ONE_WAY_VIDEO_RECORD_END("智能单向视频_结束录制"),
    TK_SMART_ONE_WAY_VIDEO_PREVIEW_START("智能单向视频_预览_开始"),
    TK_SMART_ONE_WAY_VIDEO_PREVIEW_CANCEL("智能单向视频_预览_返回"),
    TK_SMART_ONE_WAY_VIDEO_PREVIEW_RERECORD("智能单向视频_预览_重录"),
    TK_SMART_ONE_WAY_VIDEO_PREVIEW_COMMIT("智能单向视频_预览_提交"),
    TK_SMART_ONE_WAY_VIDEO_FAIL_START("智能单向视频_错误_开始"),
    TK_SMART_ONE_WAY_VIDEO_FAIL_CANCEL("智能单向视频_错误_返回"),
    TK_SMART_ONE_WAY_VIDEO_FAIL_RERECORD("智能单向视频_错误_重录"),
    TK_SMART_ONE_WAY_VIDEO_RESULT("智能单向视频_结果"),

    //tchat竖屏智能单向视频认证
    TK_TCHAT_ONE_WAY_VIDEO_START("Tchat智能单向视频_开始"),
    /**
     * Compared with the smart group, the Tchat portrait group adds APPLY_SUCCESS, CONNECT_SUCCESS
     * and PREVIEW_COMMIT_RESULT events.
     */
    TK_TCHAT_ONE_WAY_VIDEO_CANCEL("Tchat智能单向视频_返回"),
    TK_TCHAT_ONE_WAY_VIDEO_APPLY_SUCCESS("Tchat智能单向视频_申请成功"),
    TK_TCHAT_ONE_WAY_VIDEO_CONNECT_SUCCESS("Tchat智能单向视频_连接成功"),
    TK_TCHAT_ONE_WAY_VIDEO_RECORD_START("Tchat智能单向视频_开始录制"),
    TK_TCHAT_ONE_WAY_VIDEO_RECORD_END("Tchat智能单向视频_结束录制"),
    TK_TCHAT_ONE_WAY_VIDEO_PREVIEW_START("Tchat智能单向视频_预览_开始"),
    TK_TCHAT_ONE_WAY_VIDEO_PREVIEW_CANCEL("Tchat智能单向视频_预览_返回"),
    TK_TCHAT_ONE_WAY_VIDEO_PREVIEW_RERECORD("Tchat智能单向视频_预览_重录"),
    TK_TCHAT_ONE_WAY_VIDEO_PREVIEW_COMMIT("Tchat智能单向视频_预览_提交"),
    TK_TCHAT_ONE_WAY_VIDEO_PREVIEW_COMMIT_RESULT("Tchat智能单向视频_预览_提交结果"),
    TK_TCHAT_ONE_WAY_VIDEO_FAIL_START("Tchat智能单向视频_错误_开始"),
    TK_TCHAT_ONE_WAY_VIDEO_FAIL_CANCEL("Tchat智能单向视频_错误_返回"),
    TK_TCHAT_ONE_WAY_VIDEO_FAIL_RERECORD("Tchat智能单向视频_错误_重录"),
    TK_TCHAT_ONE_WAY_VIDEO_RESULT("Tchat智能单向视频_结果"),

    //tk虚拟人单向视频认证
    TK_VH_ONE_WAY_VIDEO_START("虚拟人智能单向视频_开始"),
    TK_VH_ONE_WAY_VIDEO_CANCEL("虚拟人智能单向视频_返回"),
    /**
     * The virtual-human group has the same set of steps as the Tchat portrait group, differing
     * only in constant prefix and label text.
     */
    TK_VH_ONE_WAY_VIDEO_APPLY_SUCCESS("虚拟人智能单向视频_申请成功"),
    TK_VH_ONE_WAY_VIDEO_CONNECT_SUCCESS("虚拟人智能单向视频_连接成功"),
    TK_VH_ONE_WAY_VIDEO_RECORD_START("虚拟人智能单向视频_开始录制"),
    TK_VH_ONE_WAY_VIDEO_RECORD_END("虚拟人智能单向视频_结束录制"),
    TK_VH_ONE_WAY_VIDEO_PREVIEW_START("虚拟人智能单向视频_预览_开始"),
    TK_VH_ONE_WAY_VIDEO_PREVIEW_CANCEL("虚拟人智能单向视频_预览_返回"),
    TK_VH_ONE_WAY_VIDEO_PREVIEW_RERECORD("虚拟人智能单向视频_预览_重录"),
    TK_VH_ONE_WAY_VIDEO_PREVIEW_COMMIT("虚拟人智能单向视频_预览_提交"),
    TK_VH_ONE_WAY_VIDEO_PREVIEW_COMMIT_RESULT("虚拟人智能单向视频_预览_提交结果"),
    TK_VH_ONE_WAY_VIDEO_FAIL_START("虚拟人智能单向视频_错误_开始"),
    TK_VH_ONE_WAY_VIDEO_FAIL_CANCEL("虚拟人智能单向视频_错误_返回"),
    TK_VH_ONE_WAY_VIDEO_FAIL_RERECORD("虚拟人智能单向视频_错误_重录"),
    TK_VH_ONE_WAY_VIDEO_RESULT("虚拟人智能单向视频_结果"),


    //tk横屏单向视频认证
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_START("横屏朗读单向视频_开始"),
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_CANCEL("横屏朗读单向视频_返回"),
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_RECORD_START("横屏朗读单向视频_开始录制"),
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_RECORD_END("横屏朗读单向视频_结束录制"),
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_PREVIEW_START("横屏朗读单向视频_预览_开始"),
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_PREVIEW_CANCEL("横屏朗读单向视频_预览_返回"),
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_PREVIEW_RERECORD("横屏朗读单向视频_预览_重录"),
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_PREVIEW_COMMIT("横屏朗读单向视频_预览_提交"),
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_FAIL_START("横屏朗读单向视频_错误_开始"),
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_FAIL_CANCEL("横屏朗读单向视频_错误_返回"),
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_FAIL_RERECORD("横屏朗读单向视频_错误_重录"),
    TK_LANDS_NORMAL_ONE_WAY_VIDEO_RESULT("横屏朗读单向视频_结果"),
    //tk横屏智能单向视频认证
    TK_LANDS_SMART_ONE_WAY_VIDEO_START("横屏智能单向视频_开始"),
    TK_LANDS_SMART_ONE_WAY_VIDEO_CANCEL("横屏智能单向视频_返回"),
    TK_LANDS_SMART_ONE_WAY_VIDEO_RECORD_START("横屏智能单向视频_开始录制"),
    TK_LANDS_SMART_ONE_WAY_VIDEO_RECORD_END("横屏智能单向视频_结束录制"),
    /**
     * A camera-switch event appears only in the two landscape smart-style groups; the portrait
     * groups have no SWAP constant.
     */
    TK_LANDS_SMART_ONE_WAY_VIDEO_RECORD_SWAP("横屏智能单向视频_切换摄像头"),
    TK_LANDS_SMART_ONE_WAY_VIDEO_PREVIEW_START("横屏智能单向视频_预览_开始"),
    TK_LANDS_SMART_ONE_WAY_VIDEO_PREVIEW_CANCEL("横屏智能单向视频_预览_返回"),
    TK_LANDS_SMART_ONE_WAY_VIDEO_PREVIEW_RERECORD("横屏智能单向视频_预览_重录"),
    TK_LANDS_SMART_ONE_WAY_VIDEO_PREVIEW_COMMIT("横屏智能单向视频_预览_提交"),
    TK_LANDS_SMART_ONE_WAY_VIDEO_FAIL_START("横屏智能单向视频_错误_开始"),
    TK_LANDS_SMART_ONE_WAY_VIDEO_FAIL_CANCEL("横屏智能单向视频_错误_返回"),
    TK_LANDS_SMART_ONE_WAY_VIDEO_FAIL_RERECORD("横屏智能单向视频_错误_重录"),
    TK_LANDS_SMART_ONE_WAY_VIDEO_RESULT("横屏智能单向视频_结果"),

    //tchat横屏智能单向视频认证
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_START("横屏Tchat智能单向视频_开始"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_CANCEL("横屏Tchat智能单向视频_返回"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_APPLY_SUCCESS("横屏Tchat智能单向视频_申请成功"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_CONNECT_SUCCESS("横屏Tchat智能单向视频_连接成功"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_RECORD_START("横屏Tchat智能单向视频_开始录制"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_RECORD_END("横屏Tchat智能单向视频_结束录制"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_RECORD_SWAP("横屏Tchat智能单向视频_切换摄像头"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_PREVIEW_START("横屏Tchat智能单向视频_预览_开始"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_PREVIEW_CANCEL("横屏Tchat智能单向视频_预览_返回"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_PREVIEW_RERECORD("横屏Tchat智能单向视频_预览_重录"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_PREVIEW_COMMIT("横屏Tchat智能单向视频_预览_提交"),
    /**
     * Its label joins submit and result with an extra underscore, unlike the portrait Tchat and
     * virtual-human commit-result labels. Compare exact label text rather than building labels
     * from a pattern.
     */
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_PREVIEW_COMMIT_RESULT("横屏Tchat智能单向视频_预览_提交_结果"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_FAIL_START("横屏Tchat智能单向视频_错误_开始"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_FAIL_CANCEL("横屏Tchat智能单向视频_错误_返回"),
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_FAIL_RERECORD("横屏Tchat智能单向视频_错误_重录"),
    /**
     * The semicolon after the last constant ends the constant list. A new constant added at the
     * end needs this semicolon moved onto it, with a comma placed here.
     */
    TK_LANDS_TCHAT_ONE_WAY_VIDEO_RESULT("横屏Tchat智能单向视频_结果");



    /**
     * Final and set only in the constructor, so each constant's label is fixed once the enum class
     * is initialised.
     */
    private final String name;

    /**
     * Enum constructors are implicitly private, so labels come only from the constant declarations
     * above. There is no null check; a constant declared with a null label would return null from
     * getName.
     */
    StatisticEvent(String _name) {
        name = _name;
    }

    /**
     * Returns the Chinese label passed to the constructor, for example "银行卡扫描_结果" for
     * BANKCARD_SCAN_RESULT. It does not return the identifier that name() gives.
     */
    public String getName() {
        return name;
    }
}

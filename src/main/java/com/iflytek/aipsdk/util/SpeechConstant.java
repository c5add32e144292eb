/*
 * Holds only public static final String constants: parameter keys and a few option values, each a
 * lowercase literal, kept in one class so that every caller spells them the same way. There are no
 * methods and no mutable state. Because each value is a compile-time constant, Java copies the
 * literal into any class that refers to it, so changing a value here takes effect only after those
 * classes are recompiled. Several constants share one literal, which makes them equal wherever
 * only the string is compared.
 */
package com.iflytek.aipsdk.util;

/**
 * The class is not final and keeps the implicit public constructor, so it can be instantiated or
 * extended, but every member is static and needs no instance.
 */
public class SpeechConstant {
    public static final String APPID = "appid";

    public static final String DOMAIN = "domain";

    public static final String PARAM = "param";
    public static final String PARAMS = "params";

    public static final String KEY_REQUEST_FOCUS = "request_audio_focus";

    public static final String GRAMMAR_NAME = "grammar_name";
    public static final String GRAMMAR_TYPE = "grammar_type";

    /**
     * ENGINE_MODE comes with three option strings. MODE_AUTO holds the same literal "auto" as
     * TYPE_AUTO below, so the two cannot be told apart once turned into strings.
     */
    final public static String ENGINE_MODE = "engine_mode";
    final public static String MODE_AUTO = "auto";
    final public static String MODE_MSC = "msc";
    final public static String MODE_PLUS = "plus";

    public static final String FORCE_LOGIN = "force_login";

    public static final String TIME_OUT = "time_out";

    public static final String UID = "uid";

    public static final String SUBJECT = "subject";

    public static final String MACID = "macid";

    /**
     * ENGINE_TYPE is followed by four option strings; TYPE_MIX ("mix") is a separate literal from
     * MIXED_TYPE ("mixed_type").
     */
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String TYPE_LOCAL = "local";
    public static final String TYPE_AUTO = "auto";
    public static final String TYPE_MIX = "mix";

    public static final String LIB_NAME = "lib_name";

    public static final String STREAM_TYPE = "stream_type";

    public static final String LOCAL_GRAMMAR = "local_grammar";
    public static final String LOCAL_GRAMMAR_PACKAGE = "local_grammar_package";

    public static final String CLOUD_GRAMMAR = "cloud_grammar";

    public static final String GRAMMAR_LIST = "grammar_list";

    public static final String NEXT_TEXT = "next_text";

    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";

    public static final String SAMPLE_RATE = "sample_rate";
    public static final String SAMPLE_BIT = "sample_bit";

    public static final String KEEP_ALIVE = "keep_alive";

    /**
     * Ptt开关
     */
    public static final String ASR_PTT = "asr_ptt";

    public static final String NET_CHECK = "net_check";

    /**
     * The literal is "timeout", not the "time_out" of TIME_OUT, so these two keys are distinct and
     * never collide.
     */
    public static final String NET_TIMEOUT = "timeout";

    /**
     * PLUS_LOCAL_ASR, PLUS_LOCAL_TTS and PLUS_LOCAL_IVW carry the same literals as ENG_ASR,
     * ENG_TTS and ENG_IVW further down, so either name gives an equal string.
     */
    public static final String MIXED_TYPE = "mixed_type";
    public static final String PLUS_LOCAL_ALL = "all";
    public static final String PLUS_LOCAL_ASR = "asr";
    public static final String PLUS_LOCAL_TTS = "tts";
    public static final String PLUS_LOCAL_IVW = "ivw";

    public static final String RESULT_TYPE = "result_type";

    public static final String RESULT_LEVEL = "result_level";

    public static final String NLP_VERSION = "nlp_version";

    /**
     * 启用Vad（语音端点检测，启用VAD就可以在说话前后截掉静音）
     */
    public final static String VAD_ENABLE = "vad_enable";

    /**
     * VAD的静音后端时间
     */
    public final static String VAD_EOS = "vad_eos";

    /**
     * VAD的静音起始时间
     */
    public final static String VAD_BOS = "vad_bos";

    public static final String ASR_DWA = "asr_dwa";

    public static final String ASR_NET_PERF = "asr_net_perf";

    public static final String ASR_AUDIO_PATH = "asr_audio_path";

    public final static String NOTIFY_RECORD_DATA = "notify_record_data";

    public static final String TYPE = "type";

    /**
     * TTS 语速
     */
    public final static String SPEED = "speed";
    public final static String PITCH = "pitch";
    public final static String VOLUME = "volume";
    public static final String VOICE_NAME = "voice_name";

    public static final String TTS_AUDIO_PATH = "tts_audio_path";
    public static final String TTS_RES_PATH = "tts_res_path";
    public static final String TTS_DATA_NOTIFY = "tts_data_notify";
    public static final String TTS_BUFFER_TIME = "tts_buffer_time";
    public static final String BACKGROUND_SOUND = "background_sound";
    public final static String TTS_SPELL_INFO = "tts_spell_info";
    public final static String TTS_PLAY_STATE = "tts_play_state";

    public static final String ISV_AUDIO_PATH = "isv_audio_path";
    public static final String AUTH_ID = "auth_id";

    /**
     * VID and ISV_VID both equal "vid", so a map keyed by these strings holds a single entry for
     * both.
     */
    public static final String VID = "vid";

    public static final String TEXT_ENCODING = "text_encoding";
    public static final String TEXT_BOM = "text_bom";

    public static final String VAD_RES = "vad_res";

    public static final String AUDIO_SOURCE = "audio_source";
    public static final String DATA_TYPE = "data_type";

    public static final String IVW_THRESHOLD = "ivw_threshold";

    public static final String LOCAL_SPEAKERS = "local_speakers";

    /**
     * desc:从语音校验注册个数
     */
    public static final String IVW_ENROLL_TIMES = "ivw_enroll_times";
    /**
     * desc:语音校验注册语音保存路径
     */
    public static final String IVW_ENROLL_RES_PATH = "ivw_enroll_res_path";
    /**
     * desc:语音校验注册成功后声纹保存路径
     */
    public static final String IVW_ENROLL_DEST_PATH = "ivw_enroll_dest_path";

    /**
     * desc:注册最小、最大录音时长
     */
    public static final String IVW_ENROLL_TMIN = "ivw_enroll_tmin";
    public static final String IVW_ENROLL_TMAX = "ivw_enroll_tmax";

    public static final String IVW_WORD_PATH = "ivw_word_path";
    /**
     * 唤醒资源路径
     */
    public static final String IVW_RES_PATH = "ivw_res_path";
    /**
     * desc:唤醒网络模式（在线或离线唤醒）
     */
    public static final String IVW_NET_MODE = "ivw_net_mode";
    /**
     * desc:唤醒成功后热词快捷词的音频路径
     */
    public static final String IVW_SHOT_WORD = "ivw_shot_word";
    /**
     * desc:唤醒音量检测
     */
    public static final String IVW_VOL_CHECK = "ivw_vol_check";
    /**
     * The literal is just "parsed", without the prefix that the constant name carries.
     */
    public static final String ISE_PARSED = "parsed";

    public static final String WAP_PROXY = "wap_proxy";

    /**
     * 离线语音校验使用到的资源
     */
    public static final String MFV_VCM = "vcm";
    /**
     * MFV_VCM, MFV_AFC and MFV_SCENES use bare short literals, while MFV_DATA_PATH keeps the
     * "mfv_" prefix in its value.
     */
    public static final String MFV_AFC = "afc";
    public static final String MFV_SCENES = "scenes";
    public static final String MFV_DATA_PATH = "mfv_data_path";

    /**
     * IST音频存储路径
     */
    public static final String IST_AUDIO_PATH = "ist_audio_path";
    /**
     * IST会话穿透标志
     */
    public static final String IST_SYNC_ID = "syncid";
    /**
     * IST 会话Id
     */
    public static final String IST_SESSION_ID = "sid";
    /**
     * IST会话是否需要重传
     */
    public static final String IST_SESSION_TRY = "ist_session_try";
    /**
     * IST已上传音频
     */
    public static final String IST_AUDIO_UPLOADED = "spos";

    public static final String KEY_SPEECH_TIMEOUT = "speech_timeout";

    public static final String ENG_WFR = "wfr";
    public static final String ENG_TTS = "tts";
    public static final String ENG_ASR = "asr";
    public static final String ENG_IVW = "ivw";
    public static final String ENG_NLU = "nlu";
    public static final String ENG_EVA = "eva";
    public static final String ENG_IVP = "ivp";

    public static final String URL = "url";
    public static final String URL_IAT = "url_iat";
    public static final String CA_PATH = "ca_path";
    public static final String AUDIO_FORMAT = "audio_format";
    /**
     * ISV_CMD maps to the bare literal "cmd", with no prefix.
     */
    public static final String ISV_CMD = "cmd";
    public static final String AUF = "auf";
    public static final String AUE = "aue";
    public static final String RES = "res";
    public static final String SVC = "svc";
    public static final String EMOT = "emot";
    public static final String PROT_TYPE = "prot_type";
    public static final String ISV_SST = "sst";
    public static final String ISV_RGN = "rgn";
    public static final String ISV_VID = "vid";
    /**
     * ISV_SST, WFR_SST, MFV_SST and IVW_SST all equal "sst". Putting more than one of them into
     * the same string-keyed map leaves only the last value written.
     */
    public static final String WFR_SST = "sst";
    public static final String TXT_CODE = "txt_code";
    public static final String MFV_SST = "sst";
    public static final String IVW_SST = "sst";
    
    /**
     * The ISE_ keys here use bare literals with no "ise_" prefix, unlike ISE_AUDIO_PATH and
     * ISE_SOURCE_PATH further down.
     */
    public static final String ISE_ENT = "ent";
    public static final String ISE_CATEGORY = "category";
    public static final String ISE_TRACK_TYPE = "track_type";
    public static final String ISE_USER_MODEL_ID = "user_model_id";
    public static final String ISE_AUTO_TRACKING = "auto_tracking";
    
    /**
     * 词典类型
     */
    public static final String LEXICON_TYPE = "lexicon_type";
    
    
    /**
     * 过滤ASR多少时间内的音
     */
    public static final String FILTER_AUDIO_TIME = "filter_audio_time";
    
    
    /**
     * mixed修改参数
     */
    public static final String MIXED_THRESHOLD = "mixed_threshold";
    
    public static final String MIXED_TIMEOUT = "mixed_timeout";
    
    /**
	 * 本地错误码
	 */
	public static final String TTS_INTERRUPT_ERROR="tts_interrupt_error";
	/**
	 * These *_ERROR constants are string keys, not numeric codes. Each literal is its constant
	 * name in lowercase.
	 */
	public static final String ISV_INTERRUPT_ERROR="isv_interrupt_error";
	public static final String MFV_INTERRUPT_ERROR="mfv_interrupt_error";
	
	public static final String ISE_INTERRUPT_ERROR="ise_interrupt_error";
	public static final String ASR_NOMATCH_ERROR="asr_nomatch_error";
	public static final String ASR_INTERRUPT_ERROR="asr_interrupt_error";
	
    public static final String ASR_NBEST = "asr_nbest";
    
    public static final String ASR_WBEST = "asr_wbest";
    
    /**
     * ASR_THRESHOLD, IVW_THRESHOLD and MIXED_THRESHOLD are three distinct strings, so a value set
     * under one is not seen under another.
     */
    public static final String ASR_THRESHOLD  =  "asr_threshold";
    
    public static final String   ASR_SOURCE_PATH = "asr_source_path";
    
    /**
     * The audio-path keys for ASR, TTS, ISV, IST and ISE are all different literals, so each path
     * is stored separately.
     */
    public static final String   ISE_AUDIO_PATH = "ise_audio_path";
    
    public static final String ISE_SOURCE_PATH = "ise_source_path";

}

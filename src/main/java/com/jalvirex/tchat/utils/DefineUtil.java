package com.jalvirex.tchat.utils;

/**
 * Shared numeric codes for the native chat SDK. Each group sits in its own hundred band (transport
 * 1xx, login 2xx, room 3xx and so on), so a code's group can be read from its hundreds digit. A
 * new code should stay inside its band.
 */
public class DefineUtil {
	// core error
	public static final int TKCC_ERR_SUCCESS                       = 0;
	/**
	 * Only 0 means success. Every other failure code is either this negative value or a positive
	 * value in one of the bands below.
	 */
	public static final int TKCC_ERR_SYSTEM_UNKNOWN                = -1;
	// trans error
	public static final int TKCC_ERR_CONNECT_TIMEOUT               = 100;
	/**
	 * Derived codes add an offset to the first code of the band, so ABORT is 101 and MAXSIZE is
	 * 107. Changing the base value moves the whole group.
	 */
	public static final int TKCC_ERR_CONNECT_ABORT    			   = (TKCC_ERR_CONNECT_TIMEOUT + 1);
	public static final int TKCC_ERR_CONNECT_DNSERROR              = (TKCC_ERR_CONNECT_TIMEOUT + 2);
	public static final int TKCC_ERR_CONNECT_AUTHFAIL              = (TKCC_ERR_CONNECT_TIMEOUT + 3); ///< key has been verified, but it is invalid
	public static final int TKCC_ERR_CONNECT_OLDVERSION            = (TKCC_ERR_CONNECT_TIMEOUT + 4);
	public static final int TKCC_ERR_CONNECT_EXPIRE                = (TKCC_ERR_CONNECT_TIMEOUT + 5);
	public static final int TKCC_ERR_CONNECT_CHANGE                = (TKCC_ERR_CONNECT_TIMEOUT + 6); ///< network changed
	public static final int TKCC_ERR_CONNECT_MAXSIZE               = (TKCC_ERR_CONNECT_TIMEOUT + 7);
	// user login error
	public static final int TKCC_ERR_CERTIFY_FAIL                  = 200;                      ///< invalid certification information, userid and so on
	/**
	 * The offsets here are not in order: VISITOR_DENY is 201, ALRADY_LOGIN is 202 and USER_TYPE is
	 * 203. Look up a code by its value, not by its position in this list.
	 */
	public static final int TKCC_ERR_VISITOR_DENY                  = (TKCC_ERR_CERTIFY_FAIL + 1);
	public static final int TKCC_ERR_USER_TYPE                     = (TKCC_ERR_CERTIFY_FAIL + 3);
	public static final int TKCC_ERR_ALRADY_LOGIN                  = (TKCC_ERR_CERTIFY_FAIL + 2);     ///< user id has logged in
	// room error
	public static final int TKCC_ERR_ROOM_PASSERR                  = 300;                      ///< password is incorrect during entering room
	/**
	 * The room codes run from 300 to 306. MAX_ROOM_NUMBER, at offset 6, is 306.
	 */
	public static final int TKCC_ERR_ROOM_FULLUSER                 = (TKCC_ERR_ROOM_PASSERR + 1);
	public static final int TKCC_ERR_ROOM_ENTERFAIL    			   = (TKCC_ERR_ROOM_PASSERR + 2);
	public static final int TKCC_ERR_ROOM_IDINVALID			   = (TKCC_ERR_ROOM_PASSERR + 3);
	public static final int TKCC_ERR_ROOM_ALREADYIN			   	   = (TKCC_ERR_ROOM_PASSERR + 4); ///< the same userid in the room
	public static final int TKCC_ERR_ROOM_NOTEXIST				   = (TKCC_ERR_ROOM_PASSERR + 5);
	public static final int TKCC_ERR_MAX_ROOM_NUMBER               = (TKCC_ERR_ROOM_PASSERR + 6);
	// user info error
	public static final int TKCC_ERR_USER_NOTINROOM                = 400;                      ///< current user isn't in room
	/**
	 * The user info codes run from 400 to 403.
	 */
	public static final int TKCC_ERR_USER_OFFLINE                  = (TKCC_ERR_USER_NOTINROOM + 1);
	public static final int TKCC_ERR_USER_IDINVALID                = (TKCC_ERR_USER_NOTINROOM + 2);
	public static final int TKCC_ERR_USER_LOGINED				   = (TKCC_ERR_USER_NOTINROOM + 3);
	// stream
	public static final int TKCC_ERR_STREAM_TIMEOUT                = 500;
	// call
	public static final int TKCC_ERR_CALL_DENY                     = 600;
	/**
	 * The call codes run from 600 to 603. REFUSE (602) is the target's answer, and CANCEL (603) is
	 * the caller withdrawing the call.
	 */
	public static final int TKCC_ERR_CALL_BUSY                     = (TKCC_ERR_CALL_DENY + 1);
	public static final int TKCC_ERR_CALL_REFUSE                   = (TKCC_ERR_CALL_DENY + 2);        ///< the target refused this call
	public static final int TKCC_ERR_CALL_CANCEL                   = (TKCC_ERR_CALL_DENY + 3);        ///< this call is cancelled by user
	// record
	public static final int TKCC_ERR_RECORD_CREATEFAIL             = 700;                      ///< recording begin but initialize is error
	/**
	 * Offsets 1 to 8 give 701 to 708.
	 */
	public static final int TKCC_ERR_RECORD_AUTHFAIL               = (TKCC_ERR_RECORD_CREATEFAIL + 1);
	public static final int TKCC_ERR_RECORD_CREATEFILEFAIL         = (TKCC_ERR_RECORD_CREATEFAIL + 2);
	public static final int TKCC_ERR_RECORD_WRITEFILEFAIL          = (TKCC_ERR_RECORD_CREATEFAIL + 3);
	public static final int TKCC_ERR_RECORD_ALREADYSTARTED         = (TKCC_ERR_RECORD_CREATEFAIL + 4); ///< recording has started
	public static final int TKCC_ERR_RECORD_TIMEOUT                = (TKCC_ERR_RECORD_CREATEFAIL + 5);
	public static final int TKCC_ERR_RECORD_INVALID                = (TKCC_ERR_RECORD_CREATEFAIL + 6);
	public static final int TKCC_ERR_RECORD_NOTSTART               = (TKCC_ERR_RECORD_CREATEFAIL + 7);
	public static final int TKCC_ERR_RECORD_INTERRUPT              = (TKCC_ERR_RECORD_CREATEFAIL + 8);
	/**
	 * From here the record codes are written as literals that continue the sequence: 709 follows
	 * INTERRUPT at 708. Keep them contiguous with the derived values above.
	 */
	public static final int TKCC_ERR_RECORD_INTERNAL               = 709;                      ///< internal error of TKCC
	public static final int TKCC_ERR_RECORD_DISCONNECTED           = 710;
	public static final int TKCC_ERR_RECORD_STARTTIMEOUT           = 711;                      ///< connect to the server time-out
	public static final int TKCC_ERR_RECORD_STOPTIMEOUT            = 712;                      ///< disconnect to the server time-out
	// server error
	public static final int TKCC_ERR_SERVER_NOMEDIA                = 800;
	/**
	 * The server codes run from 800 to 802.
	 */
	public static final int TKCC_ERR_SERVER_NORECORD               = (TKCC_ERR_SERVER_NOMEDIA + 1);
	public static final int TKCC_ERR_SERVER_MEDIAOFFLINE           = (TKCC_ERR_SERVER_NOMEDIA + 2);
	// recordnotify
	public static final int TKCC_RECORD_NOTIFY_START               = 1;                      ///< create multi-stream is OK
	public static final int TKCC_RECORD_NOTIFY_ERROR               = 2;                      ///< create multi-stream is failed
	public static final int TKCC_RECORD_NOTIFY_STOP                = 3;                      ///< destory multi-stream is OK
	//trans control
	public static final int TKCC_AD_WAVEIN                         = 1;                      ///< WaveIn device
	public static final int TKCC_AD_WAVEOUT                        = 2;                      ///< WaveOut device
	//channel type
	public static final int TKCC_CT_VIDEO                          = 0x0001;                  ///< Video channel
	public static final int TKCC_CT_AUDIO                          = 0x0002;                  ///< Audio channel
	//call event
	public static final int TKCC_VIEDOCALL_EVENT_REQUEST           = 1;                            ///< initiated call
	public static final int TKCC_VIEDOCALL_EVENT_REPLY             = 2;                            ///< reply call request
	public static final int TKCC_VIEDOCALL_EVENT_START             = 3;                            ///< video call started
	public static final int TKCC_VIEDOCALL_EVENT_FINISH            = 4;                            ///< video call closed
	//snapshot
	public static final int TKCC_SNAPSHOT_FLAGS_FILE                       = 0;                           ///< snapshot to file
	public static final int TKCC_SNAPSHOT_FLAGS_DATA                       = 1;                           ///< snapshot to data
	//trans flag
	public static final int TKCC_DT_VIDEOCAPTURE                   = 1;
	public static final int TKCC_DT_AUDIOCAPTURE                   = 2;
	public static final int TKCC_DT_AUDIOPLAYER                    = 3;
	//user state
	public static final int TKCC_USERSTATE_UNKNOWN                 = 0;
	public static final int TKCC_USERSTATE_USERID                  = 1;
	public static final int TKCC_USERSTATE_USERSTATUS              = 2;
	public static final int TKCC_USERSTATE_INROOM                  = 3;
	/**
	 * This value is the same as USERID (1). LOGINED equals USERSTATUS (2), RECORDING equals INROOM
	 * (3), and LINKCLOSED equals NICKNAME (4). Compare them only within their own set.
	 */
	public static final int TKCC_USERSTATE_CONNECTED               = 1;
	public static final int TKCC_USERSTATE_LOGINED                 = 2;
	public static final int TKCC_USERSTATE_LINKCLOSED              = 4;
	public static final int TKCC_USERSTATE_NICKNAME                = 4;
	public static final int TKCC_USERSTATE_RECORDING               = 3;
	public static final int TKCC_USERSTATE_DEVICETYPE              = 5;
	
	//sdk control key
	public static final int TKCC_SO_CORESDK_MAIN_VERSION           = 1;                        ///< coresdk main version
	public static final int TKCC_SO_CORESDK_SUB_VERSION            = 2;                        ///< coresdk sub version
	public static final int TKCC_SO_CORESDK_BUILD_TIME             = 3;                        ///< coresdk build time
	public static final int TKCC_SO_CORESDK_STAGE_VERSION          = 39;                       ///< coresdk stage version
	public static final int TKCC_SO_RECONNECT                      = 7;                        ///< auto reconnection flag
	public static final int TKCC_SO_RECONNECT_TIMEOUT              = 54;                       ///< auto reconnection timeout
	public static final int TKCC_SO_LOG_MODE                       = 55;                       ///< set log mode
	//log
	public static final int TKCC_SO_LOG_COLLECTION                 = 56;                       ///< set log collection interval
	public static final int TKCC_SO_LOG_LEVEL                      = 8;                        ///< set log level
	//file
	public static final int TKCC_SO_TMPDIR_RECORD                  = 4;                        ///< set file path for recording
	public static final int TKCC_SO_TMPDIR_SNAPSHOT                = 5;                        ///< set file path for snapshot
	public static final int TKCC_SO_TMPDIR_CORESDK                 = 6;                        ///< set sdk log/config file path

	//record format
	public static final int TKCC_SO_RECORD_AUDIO_BITRATE           = 19;                       ///< audio data bitrate setting for recording
	public static final int TKCC_SO_RECORD_VIDEO_BITRATE           = 18;                       ///< video data bitrate setting for recording
	public static final int TKCC_SO_RECORD_VIDEO_WIDTH             = 20;                       ///< video image width setting for recording
	public static final int TKCC_SO_RECORD_VIDEO_HEIGHT            = 21;                       ///< video image heigth setting for recording
	public static final int TKCC_SO_RECORD_AUDIO_FORMAT            = 22;                       ///< audio format type for recording
	public static final int TKCC_SO_RECORD_VIDEO_FORMAT            = 23;                       ///< video format type for recording
	//local video format
	public static final int TKCC_SO_LOCAL_VIDEO_WIDTH              = 12;                       ///< set video image width for local video capture
	public static final int TKCC_SO_LOCAL_VIDEO_HEIGHT             = 13;                       ///< set video image height for local video capture
	public static final int TKCC_SO_LOCAL_VIDEO_BITRATE            = 9;                        ///< set video data bitrate for local video capture
	public static final int TKCC_SO_LOCAL_VIDEO_FPS                = 10;                       ///< set video data FPS for local video capture
	public static final int TKCC_SO_LOCAL_VIDEO_GOP                = 11;                       ///< set video data GOP size for local video capture
	public static final int TKCC_SO_LOCAL_AUDIO_AEC_LEVEL          = 15;                       ///< set audio aec level for audio capture
	//trans payload attributes
	public static final int TKCC_SO_ENABLE_AUDIO_TRANS             = 35;                       ///< audio captrue and transmission enable
	public static final int TKCC_SO_ENABLE_VIDEO_TRANS             = 36;                       ///< video captrue and transmission enable
	public static final int TKCC_SO_OUTPUT_AUDIO_DATA              = 46;                       ///< enable audio data output
	public static final int TKCC_SO_OUTPUT_VIDEO_DATA              = 47;                       ///< enable video data output
	public static final int TKCC_SO_VIDEO_TRANS_MODE               = 53;                       ///< video transmission mode setting
	public static final int TKCC_SO_VIDEO_STRECH_FILLING           = 42;                       ///< video play screens strech filling
	public static final int TKCC_SO_VIDEO_RC_MODES                 = 51;                       ///< video rate controler mode
	//voice
	public static final int TKCC_SO_ENABLE_VOICE_COMMUNICATION     = 52;                       ///< switch voice between communication mode and media mode
	//OTM
	public static final int TKCC_SO_ENABLE_OTM_MODE                = 34;                       ///< Enable OTM mode for trans payload
	public static final int TKCC_SO_OUTPUT_PEER_AUDIO_DATA         = 48;                       ///< enable peer audio data output in OTM mode
	public static final int TKCC_SO_OUTPUT_PEER_VIDEO_DATA         = 49;                       ///< enable peer video data output in OTM mode
	
	/**
	 * The mute keys 66 and 67 come after MON_COLLECTION at 65 in numeric order, even though they
	 * are listed before it.
	 */
	public static final int TKCC_SO_MUTE_SELF_AUDIO			       = 66;			           ///< self in silent mode
	public static final int TKCC_SO_MUTE_PEER_AUDIO			       = 67;			           ///< peer audio output
	
	public static final int TKCC_SO_MON_COLLECTION                 = 65;                       ///< set network monitor collection interval
	//multi-stream playback, multi-stream configuration
	public static final int TKCC_RECORD_FLAGS_CLIENT                 = 0x00000001;                      ///< set flag client record storage
	public static final int TKCC_RECORD_FLAGS_STREAM                 = 0x00000002;                      ///< set flag multi-stream storage
	public static final int TKCC_RECORD_FLAGS_SERVER                 = 0x00000004;                      ///< set flag server storage
	public static final int TKCC_RECORD_FLAGS_AUDIO                  = 0x00000010;                      ///< set flag audio storate
	public static final int TKCC_RECORD_FLAGS_VIDEO                  = 0x00000020;                      ///< set flag video storate
	//multi-stream playback flag
	public static final int TKCC_STREAMPLAY_FLAGS_LOOP               = 0x00000001;                      ///< loop play
	public static final int TKCC_STREAMPLAY_FLAGS_INPUT              = 0x00000002;                      ///< play input
	// multi-stream playback control command
	public static final int TKCC_STREAMPLAY_CTRL_PLAY                = 0x1;
	public static final int TKCC_STREAMPLAY_CTRL_PAUSE               = 0x2;
	public static final int TKCC_STREAMPLAY_CTRL_STOP                = 0x3;
	
}

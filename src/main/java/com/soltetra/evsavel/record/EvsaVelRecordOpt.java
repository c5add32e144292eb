/*
 * Holds the settings for one recording as a mutable bean: layout, mode, content, file type, clip
 * mode, watermark values, encoder numbers, target user and file naming. Five nested enums give
 * each choice an integer code carried on its constant. Getters and setters only store and return
 * values, with no checks on range or null. Three helper methods build JSON objects from their own
 * arguments without reading or changing any field. toString prints a short summary of selected
 * fields.
 */
package com.soltetra.evsavel.record;

import android.os.Environment;

import com.soltetra.evsavel.util.json.JSONException;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.List;

/**
 * A new instance already has a default for each enum setting and watermark number and for the
 * local path. The strings, the stream list, the user ID, the frame size and the encoder numbers
 * start as null, zero or false until set.
 */
public class EvsaVelRecordOpt {

	/**
	 * 录像布局模式
	 */
	public static enum EvsaVelRecordLayoutType {
		/**
		 * 单画面 默认
		 */
		BRAC_RECORD_LAYOUT_SINGLE_VIEW(1), 
		/**
		 * 双画面 独占布局一种
		 */
		BRAC_RECORD_LAYOUT_DOUBLE_VIEW(2), 
		/**
		 * 双画面 画中画布局二种
		 */
		BRAC_RECORD_LAYOUT_DOUBLE_PIP_VIEW(3), 
		/**
		 * 三画面 布局一种
		 */
		BRAC_RECORD_LAYOUT_THREE_VIEW(4), 
		/**
		 * 三画面 画中画布局二种
		 */
		BRAC_RECORD_LAYOUT_THREE_VIEW_AND_PIP_VIEW(5), 
		/**
		 * 三画面 布局一种
		 */
		BRAC_RECORD_LAYOUT_THREE_VIEW_AND_VIEW(9), 
		/**
		 * 四画面布局
		 */
		BRAC_RECORD_LAYOUT_FOUR_VIEW(6), 
		/**
		 * 四画面 画中画布局二种
		 */
		BRAC_RECORD_LAYOUT_FOUR_VIEW_AND_PIP_VIEW(11), 
		/**
		 * 九画面布局      
		 */
		BRAC_RECORD_LAYOUT_NINE_VIEW(7), 
		/**
		 * 八画面布局一种
		 */
		BRAC_RECORD_LAYOUT_EIGHT_VIEW(8),  
		/**
		 * 16画面
		 */
		BRAC_RECORD_LAYOUT_SIXTEEN_VIEW(10); 
		
		/**
		 * The layout codes do not follow declaration order. The three-view-and-view constant is 9
		 * though declared sixth, and sixteen-view is 10 though declared last, so ordinal() cannot
		 * stand in for this code.
		 */
		private int layoutId;

		private EvsaVelRecordLayoutType(int layoutId) {
			this.layoutId = layoutId;
		}
		
	}

	/**
	 * 录像模式
	 */
	public static enum EvsaVelRecordMode {
		/**
		 * 本地录制模式默认
		 */
		BRAC_RECORD_LOCAL_MODE(1),
		/**
		 * 服务器端录制模式
		 */
		BRAC_RECORD_SERVER_MODE(2), 
		/**
		 * 服务器端流录制模式
		 */
		BRAC_RECORD_STREAM_MODE(3); 
		
		/**
		 * The codes run 1 to 3 in declaration order, so each equals ordinal() plus one; being
		 * protected, the field is readable from code in the same package.
		 */
		protected int mode;

		private EvsaVelRecordMode(int mode) {
			this.mode = mode;
		}
	}

	/**
	 * 录像内容
	 */
	public static enum EvsaVelRecordContent {
		/**
		 * 音频视频默认
		 */
		BRAC_RECORD_DEFAULT_CONTENT(1),
		/**
		 * 仅录音频
		 */
		BRAC_RECORD_AUDIO(2), 
		/**
		 * 仅录视频
		 */
		BRAC_RECORD_VIDEO(3); 
		
		/**
		 * The codes run 1 to 3 in declaration order; the default content constant takes 1.
		 */
		protected int recordContent;

		private EvsaVelRecordContent(int recordContent) {
			this.recordContent = recordContent;
		}
	}

	/**
	 * 录像文件类型
	 */
	public static enum EvsaVelRecordFileType {
		/**
		 * mp4格式默认
		 */
		BRAC_RECORD_FILE_TYPE_MP4(1),
		/**
		 * wmv格式
		 */
		BRAC_RECORD_FILE_TYPE_WMV(2),  
		/**
		 * flv格式
		 */
		BRAC_RECORD_FILE_TYPE_FLV(3),   
		/**
		 * mp3格式仅录音
		 */
		BRAC_RECORD_FILE_TYPE_MP3(4);  
		
		/**
		 * The codes run 1 to 4 in declaration order, with MP4 as 1.
		 */
		protected int type;

		private EvsaVelRecordFileType(int type) {
			this.type = type;
		}
	}

	/**
	 * 音视频裁剪模式
	 */
	public static enum EvsaVelRecordClipMode {
		/**
		 * 未知
		 */
		BRAC_RECORD_CLIPMODE_UNKNOW(1),
		/**
		 * 自适应默认
		 */
		BRAC_RECORD_CLIPMODE_AUTO(2), 
		/**
		 * 重叠裁剪
		 */
		BRAC_RECORD_CLIPMODE_OVERLAP(3), 
		/**
		 * 缩小内容
		 */
		BRAC_RECORD_CLIPMODE_SHRINK(4),  
		/**
		 * 拉伸裁剪
		 */
		BRAC_RECORD_CLIPMODE_STRETCH(5), 
		/**
		 * 动态裁剪
		 */
		BRAC_RECORD_CLIPMODE_DYNAMIC(6); 
		
		/**
		 * The unknown constant holds code 1, so the auto mode used as the instance default carries
		 * code 2, not 1.
		 */
		protected int clipMode;

		private EvsaVelRecordClipMode(int clipMode) {
			this.clipMode = clipMode;
		}
	}
	
	/**
	 * 录像布局类型
	 */
	private EvsaVelRecordLayoutType recordlayout = EvsaVelRecordLayoutType.BRAC_RECORD_LAYOUT_SINGLE_VIEW; 
	//布局对象设置
	private EvsaVelRecordLayoutOpt evsaVelRecordLayoutOPt; 
	//录像模式
	private EvsaVelRecordMode mode = EvsaVelRecordMode.BRAC_RECORD_LOCAL_MODE; 
	//录像内容
	private EvsaVelRecordContent content = EvsaVelRecordContent.BRAC_RECORD_DEFAULT_CONTENT; 
	//录像文件类型
	private EvsaVelRecordFileType fileType = EvsaVelRecordFileType.BRAC_RECORD_FILE_TYPE_MP4;
	//录像文件路径
	private String localFilePath = Environment.getExternalStorageDirectory()
			+ "/EvsaVel/Recording"; 
	//录像文件名
	private String fileName; 
	//自定义录像直播id
	private String category; 
	//音视频裁剪模式
	private EvsaVelRecordClipMode recordClipMode = EvsaVelRecordClipMode.BRAC_RECORD_CLIPMODE_AUTO; 
	//图片透明度
	private int picAlpha = 100; 
	//水印坐标x
	private int picPosx = 5; 
	//水印坐标y
	private int picPosy = 5; 
	//图片水印宽度
	private int overlayimgwidth = 75; 
	//图片水印高度
	private int overlayimgheight = 35; 
	//水印图片路径
	private String imagepath; 
	//水印字体颜色
	private String fontcolor = "0xffffff"; 
	//字体透明度
	private int textAlpha = 100; 
	//字体水印坐标x
	private int textPosx = 5;
	//字体水印坐标y
	private int textPosy = 5; 
	//字体大小
	private int fontsize = 23; 
	//字体内容
	private String text; 
	//字体类型
	private String fontfile; 
	//水印时间参数
	private int useservertime; 
	//流录制参数列表
	private List<EvsaVelRecordStreamOpt> streamlist; 
	//录像文件加密密钥
	private String encryptionKey; 
	//录制状态通知频率
	private int statusnotify = 10; 
	//打标签录像开启状态
	private boolean tagFlag; 
	//打标签录像文件名
	private String tagFilename; 
	//视频码率
	private int videobitrate = 0; 
	//音频码率
	private int audiobitrate = 0; 
	//帧率
	private int fps = 0; 
	//音频通道
	private int channels = 0;
	//音频采样率
	private int samplepersec = 0;
	//音视频编码裁剪参数
	private String strJson;

	/**
	 * Target user for the recording; it stays 0 until setUserID is called and is the first value
	 * toString prints.
	 */
	private int userID;
	//录像扩展参数
	private String recordExParam; 
	//录像视频宽
	private int width; 
	//录像视频高
	private int heigh; 
	//是否启用生成文件md5
	private boolean isOpenMD5;
	//是否启用生成文件sm3
	private boolean isOpenSM3; 
	
	/**
	 * 获取录制布局对象设置
	 * @return
	 */
	public EvsaVelRecordLayoutOpt getEvsaVelRecordLayoutOPt() {
		// No default is assigned, so this returns null until a layout object has been set.
		return evsaVelRecordLayoutOPt;
	}

	/**
	 * 设置录制布局对象设置
	 * @param evsaVelRecordLayoutOPt
	 */
	public void setEvsaVelRecordLayoutOPt(
			EvsaVelRecordLayoutOpt evsaVelRecordLayoutOPt) {
		// Stores the caller's reference as is; later changes to that object are seen through the
		// getter.
		this.evsaVelRecordLayoutOPt = evsaVelRecordLayoutOPt;
	}

	/**
	 * 录像扩展参数
	 * @return
	 */
	public String getRecordExParam() {
		return recordExParam;
	}

	/**
	 * 录像扩展参数
	 * @param recordExParam
	 */
	public void setRecordExParam(String recordExParam) {
		// Kept as an opaque string; nothing here parses or checks it.
		this.recordExParam = recordExParam;
	}

	/**
	 * 获取目标用户ID
	 * @return
	 */
	public int getUserID() {
		return userID;
	}

	/**
	 * 设置目标用户ID
	 * @param userID
	 */
	public void setUserID(int userID) {
		this.userID = userID;
	}

	/**
	 * 获取录制布局类型
	 * @return
	 */
	public EvsaVelRecordLayoutType getRecordlayout() {
		return recordlayout;
	}

	/**
	 * 设置录制布局类型
	 * @param recordlayout
	 */
	public void setRecordlayout(EvsaVelRecordLayoutType recordlayout) {
		// Accepts null and replaces the single-view default; toString would then print
		// recordlayout=null.
		this.recordlayout = recordlayout;
	}

	/**
	 * 获取录制视频宽资源
	 * @return
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 设置录制视频宽度
	 * @param width
	 */
	public void setWidth(int width) {
		// Width starts at 0 and is only stored; toString prints it alongside the height.
		this.width = width;
	}

	/**
	 * 获取录制视频高资源
	 * @return
	 */
	public int getHeigh() {
		return heigh;
	}

	/**
	 * 设置录制视频高资源
	 * @param heigh
	 */
	public void setHeigh(int heigh) {
		// The field is spelled heigh, and toString labels it the same way.
		this.heigh = heigh;
	}

	public EvsaVelRecordMode getMode() {
		return mode;
	}

	public void setMode(EvsaVelRecordMode mode) {
		// Replaces the local-mode default; null is accepted and not checked.
		this.mode = mode;
	}

	public EvsaVelRecordContent getContent() {
		return content;
	}

	public void setContent(EvsaVelRecordContent content) {
		this.content = content;
	}

	public EvsaVelRecordFileType getFileType() {
		return fileType;
	}

	public void setFileType(EvsaVelRecordFileType fileType) {
		// Replaces the MP4 default; the file type is not cross-checked against the content setting
		// here.
		this.fileType = fileType;
	}

	/**
	 * 获取文件名
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 设置录像文件名
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		// Starts as null, and toString then prints fileName=null.
		this.fileName = fileName;
	}

	/**
	 * 获取自定义录像直播id
	 * @return
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * 设置自定义录像直播id
	 * @param category
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		// Replaces the path built once at construction from the external storage directory plus
		// "/EvsaVel/Recording"; no separator is added or checked.
		this.localFilePath = localFilePath;
	}

	public EvsaVelRecordClipMode getRecordClipMode() {
		return recordClipMode;
	}

	public void setRecordClipMode(EvsaVelRecordClipMode recordClipMode) {
		// Replaces the auto default, which has code 2.
		this.recordClipMode = recordClipMode;
	}

	public int getPicAlpha() {
		return picAlpha;
	}

	/**
	 * Stored only; setPicWatermark takes its own arguments and never reads this field, so a caller
	 * building that JSON must pass getPicAlpha() in itself.
	 */
	public void setPicAlpha(int picAlpha) {
		this.picAlpha = picAlpha;
	}

	public int getPicPosx() {
		return picPosx;
	}

	public void setPicPosx(int picPosx) {
		this.picPosx = picPosx;
	}

	public int getPicPosy() {
		return picPosy;
	}

	public void setPicPosy(int picPosy) {
		this.picPosy = picPosy;
	}

	public int getOverlayimgwidth() {
		return overlayimgwidth;
	}

	public void setOverlayimgwidth(int overlayimgwidth) {
		// Default 75, paired with a default height of 35; both are stored only.
		this.overlayimgwidth = overlayimgwidth;
	}

	public int getOverlayimgheight() {
		return overlayimgheight;
	}

	public void setOverlayimgheight(int overlayimgheight) {
		this.overlayimgheight = overlayimgheight;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getFontcolor() {
		return fontcolor;
	}

	public void setFontcolor(String fontcolor) {
		// The colour is kept as text in the form "0xffffff" (the default) and is never parsed
		// here.
		this.fontcolor = fontcolor;
	}

	public int getTextAlpha() {
		return textAlpha;
	}

	public void setTextAlpha(int textAlpha) {
		this.textAlpha = textAlpha;
	}

	public int getTextPosx() {
		return textPosx;
	}

	public void setTextPosx(int textPosx) {
		this.textPosx = textPosx;
	}

	public int getTextPosy() {
		return textPosy;
	}

	public void setTextPosy(int textPosy) {
		this.textPosy = textPosy;
	}

	public int getFontsize() {
		return fontsize;
	}

	public void setFontsize(int fontsize) {
		// Default 23; like the other text watermark fields it is stored only and not read by
		// setTextWatermark.
		this.fontsize = fontsize;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFontfile() {
		return fontfile;
	}

	public void setFontfile(String fontfile) {
		this.fontfile = fontfile;
	}

	/**
	 * Reads the same useservertime field as getUseservertime further down; the two getters, and
	 * the setters setUseserverTime and setUseservertime, read and write one value.
	 */
	public int getUseservertTime() {
		return useservertime;
	}

	public void setUseserverTime(int useservertime) {
		this.useservertime = useservertime;
	}

	public List<EvsaVelRecordStreamOpt> getStreamlist() {
		return streamlist;
	}

	/**
	 * Stores the list reference, so the caller and this instance share one list; toString reports
	 * only its size.
	 */
	public void setStreamlist(List<EvsaVelRecordStreamOpt> streamlist) {
		this.streamlist = streamlist;
	}

	/**
	 * 获取录像文件加密密钥
	 * @return
	 */
	public String getEncryptionKey() {
		return encryptionKey;
	}

	/**
	 * 录像文件加密密钥
	 * @param encryptionKey
	 */
	public void setEncryptionKey(String encryptionKey) {
		// Held exactly as given, null until set, and not used by any method here.
		this.encryptionKey = encryptionKey;
	}

	/**
	 * 获取录制参数添加状态通知频率
	 * @return 第10帧通知一次（默认10，建议最大不要超过25）
	 */
	public int getStatusnotify() {
		return statusnotify;
	}

	/**
	 * 录制参数添加状态通知频率
	 * @param statusnotify 第10帧通知一次（默认10，建议最大不要超过25）
	 */
	public void setStatusnotify(int statusnotify) {
		// Default 10; the advised maximum of 25 is not enforced, so any int, including zero or a
		// negative one, is stored.
		this.statusnotify = statusnotify;
	}

	public String getTagFilename() {
		return tagFilename;
	}

	public void setTagFilename(String tagFilename) {
		this.tagFilename = tagFilename;
	}

	public String getStrJson() {
		return strJson;
	}

	/**
	 * Stored as a raw string; it is neither parsed nor compared with the JSON that setRecordParam
	 * builds.
	 */
	public void setStrJson(String strJson) {
		this.strJson = strJson;
	}

	public boolean isTagFlag() {
		return tagFlag;
	}

	public void setTagFlag(boolean tagFlag) {
		// Starts false; it is stored independently of tagFilename and nothing here links the two.
		this.tagFlag = tagFlag;
	}

	/**
	 * 字体水印设置是否使用服务器当前时间标识 0：使用录制机器时间 1：使用服务器时间
	 * @return
	 */
	public int getUseservertime() {
		return useservertime;
	}

	public void setUseservertime(int useservertime) {
		this.useservertime = useservertime;
	}

	public int getVideobitrate() {
		return videobitrate;
	}

	public void setVideobitrate(int videobitrate) {
		// Default 0, the same value setRecordParam leaves out of its JSON, so passing an unset
		// field into that method drops the key.
		this.videobitrate = videobitrate;
	}

	public int getAudiobitrate() {
		return audiobitrate;
	}

	public void setAudiobitrate(int audiobitrate) {
		this.audiobitrate = audiobitrate;
	}

	public int getFps() {
		return fps;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public int getSamplepersec() {
		return samplepersec;
	}

	public void setSamplepersec(int samplepersec) {
		// Default 0, like the other encoder numbers; the value is stored without range checks.
		this.samplepersec = samplepersec;
	}

	public boolean isOpenMD5() {
		return isOpenMD5;
	}

	public void setOpenMD5(boolean isOpenMD5) {
		// MD5 and SM3 flags both start false and are set independently, so both may be on at once.
		this.isOpenMD5 = isOpenMD5;
	}

	public boolean isOpenSM3() {
		return isOpenSM3;
	}

	public void setOpenSM3(boolean isOpenSM3) {
		this.isOpenSM3 = isOpenSM3;
	}

	/**
	 * 设置水印参数 重复调用切换图片路径
	 * @param alpha不透明度 默认100 不透明
	 * @param posx显示区域x坐标 默认5
	 * @param posy显示区域y坐标 默认5
	 * @param overlayimgwidth图片宽度 默认75
	 * @param overlayimgheight图片高度 默认35
	 * @param imagepath图片路径
	 * @return
	 */
	public JSONObject setPicWatermark(int alpha, int posx, int posy,
			int overlayimgwidth, int overlayimgheight, String imagepath) {
		// Each call returns a new object built only from the arguments, so switching the image
		// means calling again with a new path; nothing is cached on this instance.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("alpha", alpha);
			jsonObject.put("posx", posx);
			jsonObject.put("posy", posy);
			jsonObject.put("overlayimgwidth", overlayimgwidth);
			jsonObject.put("overlayimgheight", overlayimgheight);
			jsonObject.put("imagepath", imagepath);
		} catch (JSONException e) {
			// put can throw JSONException; the trace is printed and the object is returned with
			// whatever keys were added before the failure.
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 重复调用切换字体水印参数
	 * @param fontcolor颜色 格式0xffffff默认是白色
	 * @param alpha不透明度 默认100 不透明
	 * @param posx显示区域x坐标 默认5
	 * @param posy显示区域y坐标 默认5
	 * @param fontsize字体大小 默认23
	 * @param text字符内容（UTF8格式）
	 * @param fontfile字体路径
	 * @param useservertime字体水印设置是否使用服务器当前时间标识 0：使用录制机器时间 1：使用服务器
	 * 时间
	 * @return
	 */
	public JSONObject setTextWatermark(String fontcolor, int alpha, int posx,
			int posy, int fontsize, String text, String fontfile,
			int useservertime) {
		// Builds eight keys from the arguments alone; the "alpha", "posx" and "posy" keys share
		// their names with the picture watermark JSON, while the fields for text alpha and
		// position are not consulted.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fontcolor", fontcolor);
			jsonObject.put("alpha", alpha);
			jsonObject.put("posx", posx);
			jsonObject.put("posy", posy);
			jsonObject.put("fontsize", fontsize);
			jsonObject.put("text", text);
			jsonObject.put("fontfile", fontfile);
			jsonObject.put("useservertime", useservertime);
		} catch (JSONException e) {
			// A failure here prints the trace and yields a partly filled object rather than null.
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 录制
	 * @param videobitrate视频码率
	 * @param audiobitrate音频码率
	 * @param fps帧率
	 * @param channels音频通道
	 * @param samplepersec音频采样率
	 * @param width裁剪宽度
	 * @param height裁剪高度
	 * @param clipmode裁剪模式
	 * @return
	 */
	public JSONObject setRecordParam(int videobitrate, int audiobitrate,
			int fps, int channels, int samplepersec, int width, int height,
			int clipmode) {
		// A zero argument means the key is left out. For example, (0, 0, 25, 0, 0, 640, 480, 2)
		// yields only fps 25, width 640, height 480 and clipmode 2.
		JSONObject jsonObject = new JSONObject();
		try {
			if (videobitrate != 0) {
				jsonObject.put("videobitrate", videobitrate);
			}
			if (audiobitrate != 0) {
				jsonObject.put("audiobitrate", audiobitrate);
			}
			if (fps != 0) {
				jsonObject.put("fps", fps);
			}
			if (channels != 0) {
				jsonObject.put("channels", channels);
			}
			if (samplepersec != 0) {
				jsonObject.put("samplepersec", samplepersec);
			}
			if (width != 0) {
				jsonObject.put("width", width);
			}
			if (height != 0) {
				jsonObject.put("height", height);
			}
			// Unlike the other keys, clipmode is written even when it is zero, so the result
			// always holds it.
			jsonObject.put("clipmode", clipmode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The returned object is new on every call and does not touch the encoder or size fields
		// of this instance.
		return jsonObject;
	}

	@Override
	public String toString() {
		// Fields are joined with a full-width comma; the string concatenation turns a null value
		// into the text null.
		StringBuffer sb = new StringBuffer();
		sb.append("userID=" + this.getUserID());
		sb.append("，recordlayout=" + this.getRecordlayout());
		// Guards against the unset list, whose default is null; when set, only its element count
		// is printed.
		if (this.getStreamlist() != null) {
			sb.append("，streamlist=" + this.getStreamlist().size());
		}
		sb.append("，width=" + this.getWidth());
		sb.append("，heigh=" + this.getHeigh());
		sb.append("，mode=" + this.getMode());
		sb.append("，content=" + this.getContent());
		sb.append("，fileType=" + this.getFileType());
		sb.append("，fileName=" + this.getFileName());
		// The path is printed as stored, whether it is the constructed default or a replacement
		// given to setLocalFilePath.
		sb.append("，localFilePath=" + this.getLocalFilePath());
		return sb.toString();
	}
}

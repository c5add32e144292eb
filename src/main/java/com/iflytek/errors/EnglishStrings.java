package com.iflytek.errors;

/**
 * English strings
 *
 */
public class EnglishStrings {
	/**
	 * UI strings
	 */
	public static String[] labels = {
		"Error code",
		"Unexpected error",				
	};
	
	/**
	 * error messages
	 */
	public static String[] errorMessages={
		"",
		"Network failure",
		"Connect timeout",
		"Invalid network connection",
		"Permission denied",
		"Invalid result",
		"Connect to server failed",
		"Invalid parameter",
		"Unexpected error",
		"Recording failed",
		"No match",
		"No speech detected",
		"Coding error",
		"Invalid text",
		"Open file failed",
		"Audioplayer error",
		"Out of memory",     //memory insufficient
		"Text overflow",     //text is too long

		"Login check failed",       //checking user failed
		"Network is busy",          //network is busy, please try again later.
		"Invalid data",             //invalid data format
		"Invalid grammar",          //Can not find effective grammatical file
		"Local resource failed",    //Can not find local resource
		"invalid user",
		"invalid password",
		"Permission denied VoiceApp",
		"Browser not installed",
		"engine busy,please wait",
		"engine init fail",
		"engine not installed",
		"local engine error",
		"script error",     //script error
		"invalid authorization",
        "No picture detected",
        "Picture no content",
		"Silent or low volume",
		"Noisy or short audio",
		"Not paper data",
        "Wrong paper content",
		"Wrong audio format",
		"Other data exception",
		"Wrong paper format",
		"Exist unlisted word",
		"Face not detected",
		"Face inclined to left",
		"Face inclined to right",
		"Face clockwise rotated",
		"Face anti-clockwise rotated",
		"Wrong image size",
        "Abnormal illumination",
		"Face occultation",
		"Invalid model",
		"Illegal input type",//输入数据类型非法
		"Incomplete input",//输入的数据不完整
		"Too much input data",//输入的数据过多   
		"Kernel exception",//内核异常
		"Rgn exceeded 9",//rgn超过最大支持次数9
		"Truncated sonic wave",
		"Too much noise",
		"Low volume",
		"Zero audio",
		"Short audio",
		"Mismatching audio",
		"No enough audio",
		"No model found in hbase",
		"Model not found",
		"Model already existed",
		"Model is training",
	};
}

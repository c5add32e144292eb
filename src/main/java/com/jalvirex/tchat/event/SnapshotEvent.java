/*
 * Holds one snapshot notification from TChatSdk.OnSnapshotCallBack, with getters and setters over
 * package-visible fields. The constructor stores session_id as file_path, action_code as
 * error_code and the file size as flags.
 */
package com.jalvirex.tchat.event;

public class SnapshotEvent {

	int user_id;
	String file_path;
	int error_code;
	int flags;
	int user_param;		
	String user_str;

	public SnapshotEvent(int _user_id, String _session_id, int _action_code, int _file_size, int _user_param,
			String _user_str) {
		user_id = _user_id;
		file_path = _session_id;
		error_code = _action_code;
		flags = _file_size;
		user_param = _user_param;
		user_str = _user_str;
	}

	public int getUserId() {
		return user_id;
	}

	public void setUserId(int _user_id) {
		user_id = _user_id;
	}

	public String getFilePath() {
		return file_path;
	}

	public void setFilePath(String _session_id) {
		file_path = _session_id;
	}

	public int getErrorCode() {
		return error_code;
	}

	public void setErrorCode(int errorCode) {
		error_code = errorCode;
	}

	/**
	 * Returns user_param; the file size passed at construction comes from getFlags instead.
	 */
	public int getParams() {
		return user_param;
	}

	public void setParams(int _user_param) {
		user_param = _user_param;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int _filesize) {
		flags = _filesize;
	}

	public String getUserStr() {
		return user_str;
	}

	public void setUserStr(String _filename) {
		user_str = _filename;
	}
}

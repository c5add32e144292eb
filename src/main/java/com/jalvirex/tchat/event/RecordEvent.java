/*
 * Holds one recording notification built by TChatSdk's record callbacks, with mutable fields
 * reachable through getters and setters. The constructor files the callback arguments under other
 * names: page_id becomes task_id, session_id becomes file_path, action_code becomes error_code,
 * filesize becomes flags, msec becomes elapse and filename becomes user_str.
 */
package com.jalvirex.tchat.event;

public class RecordEvent {
	int event_type;
	int task_id;
	String file_path;
	int error_code;
	int elapse;
	int flags;
	int user_param;		
	String user_str;

	/**
	 * RecordEvent Constructor
	 *
	 * @param _event_type 1 = start, 2 = error, 3 = stop
	 */
	public RecordEvent(int _event_type, int _page_id, String _session_id, int _action_code, int _filesize, int _msec, int _user_param, String _filename) {
		event_type = _event_type;
		task_id = _page_id;
		file_path = _session_id;
		error_code = _action_code;
		elapse = _msec;
		// Start and error events arrive with 0 here, because TChatSdk passes 0 for both.
		flags = _filesize;
		user_param = _user_param;
		user_str = _filename;
	}

	public int getEventType() {
		return event_type;
	}

	public void setEventType(int _event_type) {
		event_type = _event_type;
	}

	public int getTaskId() {
		return task_id;
	}

	public void setTaskId(int _page_id) {
		task_id = _page_id;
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

	public int getElapse() {
		return elapse;
	}

	public void setElapse(int _msec) {
		elapse = _msec;
	}

	/**
	 * Returns user_param, the value passed as _user_param.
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

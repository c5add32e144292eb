package com.jalvirex.tchat.event;

/**
 * A call control event (request, reply, start, finish) of the SDK.
 */
public class CallEvent {
	int user_id;
	int session_id;
	int user_param;
	int action_code;
	int params;
	String data;

	public CallEvent(int _user_id, int _session_id, int _user_param, int _action_code, int _params, String _data) {
		user_id = _user_id;
		session_id = _session_id;
		user_param = _user_param;
		action_code = _action_code;
		params = _params;
		data = _data;
	}
}

package com.iflytek.aipsdk;

public final class R {
	private R() {

	}
}

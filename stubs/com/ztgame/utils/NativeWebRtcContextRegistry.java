// Stand-in for the native engine's context registry (outside code that can't be had).
package com.ztgame.utils;

import android.content.Context;

public class NativeWebRtcContextRegistry {

	private Context context;

	public void register(Context context) {
		this.context = context;
	}

	public void unRegister() {
		context = null;
	}
}

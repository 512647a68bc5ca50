package com.galbevel.android.rtchatsdk;

import android.util.Log;

/**
 * 
 * Debug logging for the RT-CHAT SDK client
 * 
 */
public class CHATLOG{
	
	public static void catLog(String method, String contentString){
		// Returns the singleton without changing its context; nothing is logged unless
		// isDebugMode() was called first.
		if(ZTRTChatSDK.getInstance(null).getDebugMode())
		Log.d("ZTRTChatSDK", method + contentString);
	}
	
}

// Stand-in for the native voice engine's callback bridge (outside code that can't be had):
// holds the listener that NativeVoiceEngine reports to.
package com.ztgame.voiceengine;

public class ReceiveDataFromC {

	static RTChatSDKVoiceListener listener;

	public static void setRtChatSDKVoiceListener(RTChatSDKVoiceListener voiceListener) {
		listener = voiceListener;
	}
}

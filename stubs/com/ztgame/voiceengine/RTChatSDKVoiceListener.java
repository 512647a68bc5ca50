// Stand-in for the native voice engine's callback interface (outside code that can't be had).
package com.ztgame.voiceengine;

public interface RTChatSDKVoiceListener {

	void uploadSuccess(int status, String url, int duration);

	void playOver(int status, int duration);

	void joinRoomCallback(int status);
}

// Stand-in for the native voice engine (a device and a voice server, not rebuilt): it keeps the
// engine's state and reports join, upload and play-over through ReceiveDataFromC's listener.
package com.ztgame.voiceengine;

import java.io.File;

public class NativeVoiceEngine {

	private boolean inited;
	private boolean inRoom;
	private boolean micMuted;
	private String uploadUrl;
	private String speechAppId;
	private long recordStart;
	private long playStart;

	public int initSDK(String appId, String appKey, String openId, String userName, boolean log) {
		inited = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
		return inited ? 0 : -1;
	}

	public int joinRoom(String ip, int port, int roomId, String token) {
		inRoom = inited && ip != null && !ip.isEmpty() && port > 0;
		ReceiveDataFromC.listener.joinRoomCallback(inRoom ? 0 : 1);
		return inRoom ? 0 : -1;
	}

	public int leaveRoom() {
		if (!inRoom) {
			return -1;
		}
		inRoom = false;
		return 0;
	}

	public int setUserInfo(String userInfo, String randKey) {
		return inited ? 0 : -1;
	}

	public int setLouderSpeaker(boolean on) {
		return inited ? 0 : -1;
	}

	public int adjustSpeakerVolume(float percentage) {
		return inited ? 0 : -1;
	}

	public void muteSelfMic(boolean mute) {
		micMuted = mute;
	}

	public void setParams(String voiceUploadUrl, String speechAppId) {
		this.uploadUrl = voiceUploadUrl;
		this.speechAppId = speechAppId;
	}

	public void startRecordVoice() {
		recordStart = System.currentTimeMillis();
	}

	public void stopRecordVoice() {
		if (recordStart == 0) {
			return;
		}
		int seconds = (int) ((System.currentTimeMillis() - recordStart) / 1000);
		String url = uploadUrl + "/voice-" + recordStart + ".amr";
		recordStart = 0;
		ReceiveDataFromC.listener.uploadSuccess(0, url, seconds);
	}

	public boolean cancelRecordedVoice() {
		if (recordStart == 0) {
			return false;
		}
		recordStart = 0;
		return true;
	}

	public void startPlayLocalVoice(String fileName) {
		File file = new File(fileName);
		if (!file.isFile() || !file.canRead()) {
			ReceiveDataFromC.listener.playOver(1, 0);
			return;
		}
		playStart = System.currentTimeMillis();
	}

	public void stopPlayLocalVoice() {
		if (playStart == 0) {
			return;
		}
		int seconds = (int) ((System.currentTimeMillis() - playStart) / 1000);
		playStart = 0;
		ReceiveDataFromC.listener.playOver(0, seconds);
	}
}

// Stand-in for the recording UI's voice manager (outside code that can't be had).
package com.lw.RecordImage;

import android.app.Activity;

public class GameVoiceManager {

	private static GameVoiceManager instance;

	private final Activity activity;

	private GameVoiceManager(Activity activity) {
		this.activity = activity;
	}

	public static GameVoiceManager GetIntance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new GameVoiceManager(activity);
		}
		return instance;
	}
}

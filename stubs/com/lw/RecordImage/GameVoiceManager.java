// Stand-in for the recording UI's voice manager (outside code that can't be had).
package com.lw.RecordImage;

import android.app.Activity;

public class GameVoiceManager {

	private static GameVoiceManager instance;

	public static GameVoiceManager GetIntance(Activity activity) {
		if (instance == null) {
			instance = new GameVoiceManager();
		}
		return instance;
	}
}

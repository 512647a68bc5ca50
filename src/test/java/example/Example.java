/*
 * Walks through one game session with ZTRTChatSDK against a local RoomServer: init, join, speaker
 * settings, recording with upload, local playback and quit, printing each result and callback.
 * ShadowLog.stream also copies the SDK's log lines to standard output. waitForCallback idles the
 * main looper so that callbacks posted there run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galbevel.android.rtchatsdk.RTChatClientDelegate;
import com.galbevel.android.rtchatsdk.ZTRTChatSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import roomserver.RoomServer;

/**
 * A game's part: init, join a room, set the speaker, send and play a voice message, quit.
 * Run with: mvn -B -ntp -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Counts delegate callbacks of any kind; waitForCallback compares it with the running total
	 * expected so far.
	 */
	private int callbacks;

	@Test
	public void gameSession() throws Exception {
		RoomServer server = new RoomServer("demo-game", "demo-key");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowLog.stream = System.out;

		ZTRTChatSDK sdk = ZTRTChatSDK.getInstance(activity);
		sdk.isDebugMode();
		sdk.customRoomServerHost(server.url());
		// The app id and key must match the RoomServer's, because the server checks the request
		// signature against them.
		boolean inited = sdk.initWithAppId("demo-game", "demo-key", "player-1", "http://voice.demo-game.test",
				"speech-app", new RTChatClientDelegate() {
					public void joinRoomStatus(ZTRTChatSDK.NSUInteger status) {
						System.out.println("joinRoomStatus: " + status);
						callbacks++;
					}

					public void quitRoomStatus(ZTRTChatSDK.NSUInteger status) {
						System.out.println("quitRoomStatus: " + status);
						callbacks++;
					}

					public void recordAndUploadComoletedWithStatus(ZTRTChatSDK.NSUInteger status, String alUrl, int duration) {
						System.out.println("recordAndUploadComoletedWithStatus: " + status + " " + alUrl + " " + duration + "s");
						callbacks++;
					}

					public void voicePlayOverStatus(ZTRTChatSDK.NSUInteger status) {
						System.out.println("voicePlayOverStatus: " + status);
						callbacks++;
					}
				});
		System.out.println("initWithAppId: " + inited);

		sdk.joinRoomWithId("lobby", 3000);
		// Waits for the join callback before changing speaker settings.
		waitForCallback(1);
		System.out.println("settingLoudSpeaker: " + sdk.settingLoudSpeaker(true));
		System.out.println("adjustSpeakerVolume: " + sdk.adjustSpeakerVolume(0.8f));

		sdk.startRecordVoice();
		// The recording runs for about a second before stop, which leads to the upload callback.
		Thread.sleep(1000);
		sdk.stopRecordVoice();

		File voice = File.createTempFile("voice", ".amr");
		Files.write(voice.toPath(), new byte[] {0});
		sdk.startPlayLocalVoice(voice.getPath());
		Thread.sleep(1000);
		sdk.stopPlayLocalVoice();
		voice.delete();

		sdk.quitRoomWithId("lobby", 3000);
		// 4 covers join, upload, play-over and quit, so this waits for all of them.
		waitForCallback(4);
		sdk.onDestroy();
		server.stop();
	}

	private void waitForCallback(int count) throws InterruptedException {
		// Gives up silently after about 5 seconds (500 passes of 10 ms) rather than failing, so a
		// missing callback only shows as an absent printed line.
		for (int i = 0; i < 500 && callbacks < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}

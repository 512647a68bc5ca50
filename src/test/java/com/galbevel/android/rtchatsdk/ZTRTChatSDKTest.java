/*
 * Robolectric tests that drive ZTRTChatSDK through its public methods against a local RoomServer,
 * and check the delegate callbacks, the SDK's log lines and the settings store. Each test gets a
 * fresh activity and an SDK pointed at a new RoomServer. Every delegate callback is recorded as
 * one text line in events, and the assertions compare those lines as strings. Callbacks posted to
 * the main looper only reach events while the test idles that looper, which awaitEvents does.
 */
package com.galbevel.android.rtchatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import roomserver.RoomServer;

@RunWith(RobolectricTestRunner.class)
public class ZTRTChatSDKTest {

	private static final String APP_ID = "game-1";
	private static final String APP_KEY = "key-1";

	/**
	 * A thread-safe list, so size and toString stay consistent even if a callback is added from
	 * another thread while awaitEvents polls.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final RTChatClientDelegate delegate = new RTChatClientDelegate() {
		// Each entry is the callback name plus the status's toString, for example "join
		// RTChatReqStatus_Success".
		public void joinRoomStatus(ZTRTChatSDK.NSUInteger status) {
			events.add("join " + status);
		}

		public void quitRoomStatus(ZTRTChatSDK.NSUInteger status) {
			events.add("quit " + status);
		}

		public void recordAndUploadComoletedWithStatus(ZTRTChatSDK.NSUInteger status, String alUrl, int duration) {
			events.add("upload " + status + " " + alUrl + " " + duration);
		}

		public void voicePlayOverStatus(ZTRTChatSDK.NSUInteger status) {
			events.add("play " + status);
		}
	};

	private Activity activity;
	private ZTRTChatSDK sdk;
	private RoomServer server;

	@Before
	public void setUp() throws IOException {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = ZTRTChatSDK.getInstance(activity);
		server = new RoomServer(APP_ID, APP_KEY);
		// Every test starts against this server; tests that need another server override the host
		// again before calling init.
		sdk.customRoomServerHost(server.url());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper on each pass so posted callbacks run,
	 * then asserts the exact count, so more callbacks than expected also fail.
	 */
	private void awaitEvents(int count) {
		long deadline = System.currentTimeMillis() + 10000;
		while (events.size() < count && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertEquals(count, events.size());
	}

	/**
	 * Counts the SDK's log lines under tag ZTRTChatSDK whose message starts with prefix; ShadowLog
	 * keeps earlier lines until it is cleared.
	 */
	private static int logged(String prefix) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZTRTChatSDK")) {
			count += item.msg.startsWith(prefix) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void initAcceptsAppAndRefusesEmptyAppId() {
		// A non-empty app id and key succeed, the id is stored under CHAT_APPID, and setUserInfo
		// then returns 0.
		assertTrue(sdk.initWithAppId(APP_ID, APP_KEY, "player", "http://upload.test", "speech", delegate));
		assertEquals(APP_ID, ZTSharedPrefs.getString(activity, "CHAT_APPID"));
		assertEquals(0, sdk.setUserInfo("player", "rand"));

		// After a failed init with an empty app id, the test expects setUserInfo to give -1 and
		// both audio settings to report false, even though an earlier init succeeded.
		assertFalse(sdk.initWithAppId("", APP_KEY, "player", null, null, delegate));
		assertEquals(-1, sdk.setUserInfo("player", "rand"));
		assertFalse(sdk.settingLoudSpeaker(true));
		assertFalse(sdk.adjustSpeakerVolume(0.5f));

		// getInstance also accepts the application context, and init succeeds with a null upload
		// URL and speech id.
		sdk = ZTRTChatSDK.getInstance(activity.getApplicationContext());
		assertTrue(sdk.initWithAppId(APP_ID, APP_KEY, "player", null, null, delegate));
	}

	@Test
	public void joinAndQuitRoomThroughRoomServer() {
		sdk.initWithAppId(APP_ID, APP_KEY, "player", null, null, delegate);
		// Quit is only sent after join's callback has arrived, which fixes the order of the two
		// entries in events.
		sdk.joinRoomWithId("room-7", 2000);
		awaitEvents(1);
		sdk.quitRoomWithId("room-7", 2000);
		awaitEvents(2);
		assertEquals("[join RTChatReqStatus_Success, quit RTChatReqStatus_Success]", events.toString());
	}

	@Test
	public void joinWithWrongKeyAndQuitOutsideRoomFail() {
		// With the wrong key the signature no longer matches what the room server computes, so
		// join fails; re-initialising with the right key before quitting shows that quitting a
		// room that was never joined also fails.
		sdk.initWithAppId(APP_ID, "other-key", "player", null, null, delegate);
		sdk.joinRoomWithId("room-7", 2000);
		awaitEvents(1);
		sdk.initWithAppId(APP_ID, APP_KEY, "player", null, null, delegate);
		sdk.quitRoomWithId("room-7", 2000);
		awaitEvents(2);
		assertEquals("[join RTChatReqStatus_Failure, quit RTChatReqStatus_Failure]", events.toString());
	}

	@Test
	public void busyRoomServerIsAskedThreeTimesThenFails() throws IOException {
		// Port 0 lets the OS pick a free loopback port; this server answers every joinRoom with
		// HTTP 200 but an error code of -1.
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		AtomicInteger requests = new AtomicInteger();
		busy.createContext("/joinRoom", exchange -> {
			requests.incrementAndGet();
			byte[] body = "{\"code\":-1,\"msg\":\"busy\"}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		busy.start();
		try {
			sdk.customRoomServerHost("http://127.0.0.1:" + busy.getAddress().getPort());
			sdk.initWithAppId(APP_ID, APP_KEY, "player", null, null, delegate);
			sdk.joinRoomWithId("room-7", 2000);
			awaitEvents(1);
		} finally {
			busy.stop(0);
		}
		assertEquals("[join RTChatReqStatus_Failure]", events.toString());
		// The SDK is expected to repeat a refused join until three requests have been made, then
		// report Failure once.
		assertEquals(3, requests.get());
	}

	@Test
	public void silentRoomServerTimesOutAfterThreeRequests() throws IOException {
		// Called so that the SDK writes the onNetErrorResponse log lines counted below.
		sdk.isDebugMode();
		// The socket is bound but never accepts, so the OS backlog still completes each TCP
		// connect and every request then waits until its read times out.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			sdk.customRoomServerHost("http://127.0.0.1:" + silent.getLocalPort());
			sdk.initWithAppId(APP_ID, APP_KEY, "player", null, null, delegate);
			// Clearing here keeps lines logged during init out of the counts below.
			ShadowLog.clear();
			// Each call is expected to make three failed attempts, each logged as
			// onNetErrorResponse, before one TimeOut callback.
			sdk.joinRoomWithId("room-7", 200);
			awaitEvents(1);
			sdk.quitRoomWithId("room-7", 200);
			awaitEvents(2);
		}
		assertEquals("[join RTChatReqStatus_TimeOut, quit RTChatReqStatus_TimeOut]", events.toString());
		assertEquals(3, logged("onNetErrorResponse joinRoom"));
		assertEquals(3, logged("onNetErrorResponse quitRoom"));
	}

	@Test
	public void recordedVoiceIsUploadedAndCancelDropsOnlyARunningRecording() {
		sdk.initWithAppId(APP_ID, APP_KEY, "player", "http://upload.test", "speech", delegate);
		sdk.startRecordVoice();
		sdk.stopRecordVoice();
		awaitEvents(1);
		// The URL must be the upload host given to init followed by a path, then a whole-number
		// duration; events.get(0) is the message shown when the match fails.
		assertTrue(events.get(0), events.get(0).matches("upload RTChatReqStatus_Success http://upload\\.test/\\S+ \\d+"));

		// Cancel succeeds once while a recording runs and gives false when nothing is recording;
		// the later stop must then add no callback, so events stays at one.
		sdk.startRecordVoice();
		assertTrue(sdk.cancelRecordedVoice());
		assertFalse(sdk.cancelRecordedVoice());
		sdk.stopRecordVoice();
		// Runs any posted callbacks before counting, so a stray upload callback would be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, events.size());
	}

	@Test
	public void playingReportsSuccessForAFileAndFailureForAnUnreadableOne() throws IOException {
		// A readable three-byte file is enough to play; the same path with .missing appended does
		// not exist.
		File voice = File.createTempFile("voice", ".amr");
		voice.deleteOnExit();
		Files.write(voice.toPath(), new byte[] {1, 2, 3});
		sdk.initWithAppId(APP_ID, APP_KEY, "player", null, null, delegate);
		// Stopping the started playback reports Success, and starting on the missing file reports
		// Failure, giving two callbacks in that order.
		sdk.startPlayLocalVoice(voice.getPath());
		sdk.stopPlayLocalVoice();
		sdk.startPlayLocalVoice(voice.getPath() + ".missing");
		awaitEvents(2);
		assertEquals("[play RTChatReqStatus_Success, play RTChatReqStatus_Failure]", events.toString());
	}

	@Test
	public void audioSettingsReachTheEngine() {
		sdk.initWithAppId(APP_ID, APP_KEY, "player", null, null, delegate);
		assertTrue(sdk.settingLoudSpeaker(true));
		assertTrue(sdk.adjustSpeakerVolume(0.8f));
		// muteSelfMic returns nothing, so this only checks that the call does not throw.
		sdk.muteSelfMic(true);
	}

	@Test
	public void debugModeLogsLifecycle() {
		sdk.isDebugMode();
		sdk.initWithAppId(APP_ID, APP_KEY, "player", null, null, delegate);
		// Clearing after init leaves only the lifecycle calls' lines to be counted.
		ShadowLog.clear();
		sdk.activateSDK();
		sdk.deactivateSDK();
		sdk.onDestroy();
		assertEquals(1, logged("activateSDK切换至前台"));
		assertEquals(1, logged("deactivateSDK切换至后台"));
		assertEquals(1, logged("onDestroyunRegister"));
	}

	@Test
	public void settingsStoreKeepsAndDeletesValues() {
		// One key each for a String, an int and a boolean, each read back through the getter for
		// its type.
		ZTSharedPrefs.putPair(activity, "store-name", "lin");
		ZTSharedPrefs.putPair(activity, "store-level", 12);
		ZTSharedPrefs.putPair(activity, "store-muted", true);
		assertEquals("lin", ZTSharedPrefs.getString(activity, "store-name"));
		assertEquals(12, ZTSharedPrefs.getInt(activity, "store-level"));
		assertTrue(ZTSharedPrefs.getBoolean(activity, "store-muted"));

		ZTSharedPrefs.deleteValue(activity, "store-name");
		ZTSharedPrefs.deleteValue(activity, "store-level");
		// Deleted keys read back as the defaults: an empty string and -1.
		assertEquals("", ZTSharedPrefs.getString(activity, "store-name"));
		assertEquals(-1, ZTSharedPrefs.getInt(activity, "store-level"));
	}
}

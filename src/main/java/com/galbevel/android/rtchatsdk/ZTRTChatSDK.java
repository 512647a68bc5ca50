/*
 * Wraps a native voice engine in one shared instance used to join and leave voice rooms, record,
 * upload and play voice, and set speaker and mic. initWithAppId must run first: it stores the app
 * id and key in shared preferences, registers the context, installs the native callback listener
 * and creates the engine, and every other engine call only shows a toast while the engine is null.
 * Joining and leaving first send a signed HTTP request to the room server, up to three requests in
 * all, and only then call the engine. Results reach the caller through the delegate, from the HTTP
 * handlers or from native callbacks.
 */
package com.galbevel.android.rtchatsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galbevel.android.rtchatsdk.net.AsyncHttpClient;
import com.galbevel.android.rtchatsdk.net.AsyncHttpResponseHandler;
import com.galbevel.android.rtchatsdk.net.RequestParams;
import com.lw.RecordImage.GameVoiceManager;
import com.ztgame.utils.NativeWebRtcContextRegistry;
import com.ztgame.voiceengine.NativeVoiceEngine;
import com.ztgame.voiceengine.RTChatSDKVoiceListener;
import com.ztgame.voiceengine.ReceiveDataFromC;

import org.json.JSONObject;

/**
 * RT-CHAT SDK client entry point
 * 
 * 
 */
public class ZTRTChatSDK {

	//enum  0Success        1Failure            2TimeOut
	public enum NSUInteger{
		/**
		 * The delegate docs give these as 0, 1 and 2 in declaration order, so reordering the
		 * constants breaks that mapping.
		 */
		RTChatReqStatus_Success,
		RTChatReqStatus_Failure,
		RTChatReqStatus_TimeOut,
	}
	
	/**
	 *  singleton instance
	 */
	private static ZTRTChatSDK mInstanceLib = null;

	/**
	 *  HTTP URL
	 */
	private static String RTChatSDKURL = "http://room-server.example:8080";
	
	/**
	 * C callback
	 */
	private RTChatClientDelegate mdelegate;
	
	private Context context;
	/**
	 * Registered with the context in initWithAppId and unregistered in onDestroy.
	 */
	private NativeWebRtcContextRegistry nativeWebRtcContextRegistry;
	
	//SDK
	private NativeVoiceEngine rtChatSdk;


	/**
	 *  Returns the singleton, updating its context when one is given
	 * 
	 * @param mContext
	 * @return
	 */
	public static ZTRTChatSDK getInstance(Context mContext) {
		// Created on the first call; every later call returns the same object.
		if (mInstanceLib == null) {
			mInstanceLib = new ZTRTChatSDK();
		}
		// A null context keeps the stored one, which is how CHATLOG reaches the instance without
		// changing it.
		if(mContext!=null){
			mInstanceLib.context=mContext;
		}
		return mInstanceLib;
	}

	/**
	 * Off by default; isDebugMode turns it on, nothing here turns it off, and CHATLOG checks it
	 * before each log line.
	 */
	private boolean mDebugMode = false;

	/**
	 * @return true if debug logging is enabled
	 */
	public boolean getDebugMode() {
		return mDebugMode;
	}



	/**
	 *  Enables debug logging
	 */
	public void isDebugMode() {
		mDebugMode = true;
	}
	
	/**
	 * Overrides the room server base URL
	 * @param url
	 */
	public void customRoomServerHost(String url){
		// The URL is static, so the change applies to every later join and quit request, which
		// append /joinRoom or /quitRoom directly to it.
		RTChatSDKURL = url;
	}

	ReceiveDataFromC receiveDataFromC;
	
	static private String filePathLocal ;	
	static private int statusLocal  ;
    static private int durationLocal ;
	
    /**
	 * Initializes the voice engine and registers the callbacks
	 * 
	 * @return true if the engine was initialized
	 */
	public boolean  initWithAppId(String appId, String appKey, String openId, String voiceUploadUrl, String xunfeiAppId, final  RTChatClientDelegate mDelegate) {

		CHATLOG.catLog("initWithAppId", "appId:" + appId + " openId: " + openId);
		// Persisted so joinRoomWithId and quitRoomWithId can read the id and key back to sign
		// requests; the context must already be set through getInstance(context).
		ZTSharedPrefs.putPair(context, "CHAT_APPID", appId);
		ZTSharedPrefs.putPair(context, "CHAT_APPKEY", appKey);
		
		nativeWebRtcContextRegistry = new NativeWebRtcContextRegistry();
		nativeWebRtcContextRegistry.register(context);
	    this.mdelegate=mDelegate;
	     receiveDataFromC= new  ReceiveDataFromC();
	    // The listener reads the mdelegate field when each callback fires, so a delegate cleared
	    // by onDestroy silences these callbacks.
	    ReceiveDataFromC.setRtChatSDKVoiceListener(new RTChatSDKVoiceListener() {
			
			@Override
			public void uploadSuccess(int status, String url, int duration) {
					CHATLOG.catLog("GetData", "--cCallbackJava-lala"+"ZTRTChatSDK tivity"+"-------" +"lala"+status+" "+url +" "+duration);
					if(mdelegate!=null){
					// Reports Success whatever status the engine passes; only url and duration are
					// forwarded.
					mdelegate.recordAndUploadComoletedWithStatus(NSUInteger.RTChatReqStatus_Success, url, duration);
				}
			}
			
			@Override
			public void playOver(int status,int duration ) {

				CHATLOG.catLog("------playOver", status+"时长"+duration);
				if(mdelegate!=null){
					// Engine status 0 maps to Success and any other value to Failure; for example
					// 3 gives Failure.
					mdelegate.voicePlayOverStatus(status==0?NSUInteger.RTChatReqStatus_Success:NSUInteger.RTChatReqStatus_Failure);
				}				

			}

			@Override
			public void joinRoomCallback(int status) { 
				CHATLOG.catLog("---FuckMejoinRoomCallback", status+"");
				if(mdelegate!=null){
					// A successful join is reported only here, with the same 0 or non-zero
					// mapping; the HTTP handler in joinRoom starts the engine join and reports
					// only failures.
					mdelegate.joinRoomStatus(status==0?NSUInteger.RTChatReqStatus_Success:NSUInteger.RTChatReqStatus_Failure);
				}	
			}
		});	    
      
	    
        
	    // The voice manager is set up only when the context is an Activity; an application context
	    // skips it.
	    if(context instanceof Activity){
	    	GameVoiceManager.GetIntance((Activity)context);
	    }
		
		
		rtChatSdk = new NativeVoiceEngine();
		int initRet = rtChatSdk.initSDK(appId, appKey, openId, openId, true);
		CHATLOG.catLog("initWithAppId", initRet+"");
		
		
		// The engine returns 0 on success; any other value makes this method return false and
		// skips setParams.
		if(initRet==0){
			// Upload settings go to the engine only when both strings are non-empty; otherwise
			// setParams can be called later by the caller.
			if(!TextUtils.isEmpty(voiceUploadUrl) && !TextUtils.isEmpty(xunfeiAppId)){
				setParams(voiceUploadUrl,xunfeiAppId);
			}
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Requests the room server for the room, signed with md5(appid,appkey,roomId),
	 * then joins the returned voice server.
	 * 
	 * @param roomId
	 */
	public void  joinRoomWithId(String roomId, int timeOutms) {
		CHATLOG.catLog("joinRoomWithId", "roomId:" + roomId+" timeout: "+ timeOutms);
		// This guard repeats in every public engine method: before initWithAppId the call shows a
		// toast and does nothing more.
		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String appid = ZTSharedPrefs.getString(context, "CHAT_APPID");
		String appkey = ZTSharedPrefs.getString(context, "CHAT_APPKEY");
		RequestParams params = new RequestParams();
		try {
			params.put("appId", appid);
			params.put("roomId", ""+roomId);
			// The signature is the MD5 of id, key and room joined by commas; for example appId
			// "a", key "k" and room "7" sign "a,k,7".
			String signString = appid + "," + appkey + "," + roomId;
			String s = Md5Util.strMD5(signString);
			params.put("s", s);
		} catch (Exception e) {
			if(mdelegate!=null){
				mdelegate.joinRoomStatus(NSUInteger.RTChatReqStatus_Failure);
			}
		}	
		
		// The first request counts as 1 and retries happen only below 3, so at most three requests
		// go out.
		int reqCount=1;
		
		joinRoom(timeOutms, params,reqCount);
		
		
	}

	/**
	 * Each attempt builds a new client with the same params and timeout; the handlers recurse with
	 * reqCount raised by one.
	 */
	private void joinRoom(int timeOutms, RequestParams params,final int reqCount) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeOutms);		
				/* Http */
		CHATLOG.catLog("joinRoomWithId", RTChatSDKURL+"/joinRoom?"+params.toString());
		client.get(RTChatSDKURL+"/joinRoom", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int code, String content) {
						super.onSuccess(code, content);
						CHATLOG.catLog("joinRoomWithId", "响应成功");
						try {
							// The body is read as JSON with an integer code and a string msg, and
							// on code 0 a data object holding rtSrvIp plus rtSrvPort and rtRoomId
							// as strings.
							if (200 == code) {
								JSONObject jsonObject = new JSONObject(content);
									int resultCode = jsonObject.getInt("code");
									String retMsg = jsonObject.getString("msg");
									if(resultCode==0){
										
										CHATLOG.catLog("joinRoomWithId", jsonObject.toString());
										JSONObject data = jsonObject.getJSONObject("data");
										String rtSrvIp = data.getString("rtSrvIp");
										String rtSrvPort = data.getString("rtSrvPort");
										String rtRoomId = data.getString("rtRoomId");
										
										// Port and room id are parsed from strings here, so a
										// non-numeric value throws into the catch and reports
										// Failure; the engine's return value is only logged.
										int retJoinRoom = rtChatSdk.joinRoom(rtSrvIp , Integer.valueOf(rtSrvPort), Integer.valueOf(rtRoomId), null);
										
										CHATLOG.catLog("joinRoomWithId", retJoinRoom+"");
										return;
									}else if(resultCode== -1){
										// Server code -1 is retried like a network error; on the
										// third request it falls through to Failure.
										CHATLOG.catLog("onNetErrorResponse joinRoom -1", "");
										// retry up to three requests
										if(reqCount<3){
											joinRoom(timeOutms, params, reqCount + 1);
											return;
										}
									}
							}
							// Reached for a non-200 response, a code other than 0 or -1, or -1 on
							// the third request.
							if(mdelegate!=null){
								mdelegate.joinRoomStatus(NSUInteger.RTChatReqStatus_Failure);
							}									
						} catch (Exception e) {
							if(mdelegate!=null){
								mdelegate.joinRoomStatus(NSUInteger.RTChatReqStatus_Failure);
							}
						}
					}
					
					@Override
					public void onNetErrorResponse(Throwable error, String data) {
						CHATLOG.catLog("onNetErrorResponse joinRoom ：", "" + data);
						// Network errors retry: reqCount goes 1 to 2 to 3, and an error on the
						// third request reports TimeOut rather than Failure.
						if(reqCount<3){
							joinRoom(timeOutms, params, reqCount + 1);
						}
						else{
							if(mdelegate!=null){
							mdelegate.joinRoomStatus(NSUInteger.RTChatReqStatus_TimeOut);
						}
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						// This path reports Failure at once without retrying.
						super.onFailure(error, content);
						if(mdelegate!=null){
							mdelegate.joinRoomStatus(NSUInteger.RTChatReqStatus_Failure);
						}
					}

				});
	}

	/**
	 * Notifies the room server of leaving the room, then leaves the voice server.
	 */
	public void  quitRoomWithId(String roomId,int timeOutms) {
		
		CHATLOG.catLog("quitRoomWithId", "roomId:" + roomId+" timeout: "+ timeOutms);
		
		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			return;
		}	
		
		String appid = ZTSharedPrefs.getString(context, "CHAT_APPID");
		String appkey = ZTSharedPrefs.getString(context, "CHAT_APPKEY");
		RequestParams params = new RequestParams();
		try {
			params.put("appId", appid);
			params.put("roomId", ""+ roomId);
			String signString = appid + "," + appkey + "," + roomId;
			String s = Md5Util.strMD5(signString);
			params.put("s", s);
		} catch (Exception e) {
			if(mdelegate!=null){
				mdelegate.quitRoomStatus(NSUInteger.RTChatReqStatus_Failure);
			}
			
		}	
		int reqCount=1;
		quitRoom(timeOutms, params,reqCount);
	}

	/**
	 * Follows the join request and retry pattern, but here the engine leaves the room and Success
	 * is reported directly.
	 */
	private void quitRoom(int timeOutms, RequestParams params,final int reqCount) {
		
		try {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(timeOutms);
			client.get(RTChatSDKURL+"/quitRoom", params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int code, String content) {
							super.onSuccess(code, content);
							try {
								if (200 == code) {
									JSONObject jsonObject = new JSONObject(content);
									CHATLOG.catLog("quitRoomWithId", jsonObject.toString());
									int resultCode = jsonObject.getInt("code");
									String retMsg = jsonObject.getString("msg");
									if(resultCode==0){
										int quitRoom = rtChatSdk.leaveRoom();
										
										CHATLOG.catLog("quitRoomWithId", quitRoom+"");
										// Success needs both server code 0 and a leaveRoom result
										// of 0; a non-zero leaveRoom falls through to Failure.
										if(quitRoom==0){
											if(mdelegate!=null){
												mdelegate.quitRoomStatus(NSUInteger.RTChatReqStatus_Success);
												
											}
											return;
										}
									}else if(resultCode== -1){
										CHATLOG.catLog("onNetErrorResponse quitRoom -1", "");
										// retry up to three requests, then leave locally
										if(reqCount<3){
											quitRoom(timeOutms,params, reqCount + 1);
											return;
										}
										// After three -1 responses the engine leaves the room
										// locally anyway, and Success is reported if that returns
										// 0.
										int quitRoom = rtChatSdk.leaveRoom();
										if(quitRoom==0){
											if(mdelegate!=null){
												mdelegate.quitRoomStatus(NSUInteger.RTChatReqStatus_Success);
												
											}
											return;
										}
									}								
								}
								if(mdelegate!=null){
									mdelegate.quitRoomStatus(NSUInteger.RTChatReqStatus_Failure);
								}
							} catch (Exception e) {
								if(mdelegate!=null){
									mdelegate.quitRoomStatus(NSUInteger.RTChatReqStatus_Failure);
								}	
							}

							
						}
						
						@Override
						public void onNetErrorResponse(Throwable error, String data) {
							CHATLOG.catLog("onNetErrorResponse quitRoom", "" + data);
							// Same count as joining: an error on the third request reports
							// TimeOut.
							if(reqCount<3){
								quitRoom(timeOutms, params, reqCount + 1);
							}
							else{
								CHATLOG.catLog("quitRoomWithId onNetErrorResponse", "");
								if(mdelegate!=null){
									mdelegate.quitRoomStatus(NSUInteger.RTChatReqStatus_TimeOut);
									
								}
							}
						}
						
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							if(mdelegate!=null){
								mdelegate.quitRoomStatus(NSUInteger.RTChatReqStatus_Failure);
							}
						}

					});
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Called when the app moves to the foreground
	 */
	public void activateSDK(){
		
		// Both lifecycle hooks only write a log line.
		CHATLOG.catLog("activateSDK", "切换至前台");
		
		
	}

	/**
	 * 
	 * Called when the app moves to the background
	 * 
	 */
	public void deactivateSDK(){
		CHATLOG.catLog("deactivateSDK", "切换至后台");
	}


	/**
	 * Unregisters the native context and lets go of the activity and its delegate
	 */
	public void onDestroy(){
		CHATLOG.catLog("onDestroy", "unRegister");
		if(nativeWebRtcContextRegistry!=null){
			nativeWebRtcContextRegistry.unRegister();
		}
		if(context!=null){
			// Swapping to the application context lets go of the Activity while later toasts and
			// preference reads still have a context; the engine reference stays, so the null
			// guards do not block engine calls after this.
			context=context.getApplicationContext();
		}
		mdelegate=null;
	}	
	
	
	
	/**
	 * @param userInfo
	 * @param randKey
	 * @return
	 */
	public int setUserInfo(String  userInfo, String randKey){
		
		
		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			return -1;	
		}	
		
		// Returns the engine's code unchanged, or -1 without calling the engine when it is not
		// initialized.
		int ret = rtChatSdk.setUserInfo(userInfo, randKey);
		CHATLOG.catLog("setUserInfo", ret+"");
		return ret;
	}

	public boolean settingLoudSpeaker(Boolean isSet){
		
		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			return false;	
		}	
		// Engine result 0 maps to true and any other value to false.
		int ret = rtChatSdk.setLouderSpeaker(isSet);
		CHATLOG.catLog("settingLoudSpeaker", ret+"");
		if(ret==0){
			return true;
		}else{
			return false;
		}
	}
	
	
	public boolean adjustSpeakerVolume(float adjustPercentage){
		
		CHATLOG.catLog("adjustSpeakerVolume", "调节音量： "+adjustPercentage);
		
		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			return false;	
		}	
		// The percentage goes to the engine as given; no range check is made here.
		int ret = rtChatSdk.adjustSpeakerVolume(adjustPercentage);
		if(ret==0){
			return true;
		}else{
			return false;
		}
	}	
	
	public void muteSelfMic(Boolean isSilent){
		
		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			return;	
		}	
		
		rtChatSdk.muteSelfMic(isSilent);
		
		
	}

	public void setParams(String url, String appIdxf) {
		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			
			return;	
		}	
		CHATLOG.catLog("setParams", url+" id: "+ appIdxf);
		
		rtChatSdk.setParams(url, appIdxf);
	}


	public boolean cancelRecordedVoice() {
		
		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			return false;	
		}	
		CHATLOG.catLog("cancelRecordedVoice", "取消录音");
		// The engine's result is passed straight back.
		return rtChatSdk.cancelRecordedVoice();
	}



	public void startRecordVoice() {

		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			return;	
		}	
		CHATLOG.catLog("startRecordVoice", "开始录制视频");
		// Completion of recording and upload arrives later through uploadSuccess and
		// recordAndUploadComoletedWithStatus.
		rtChatSdk.startRecordVoice();
	}

	public void stopRecordVoice() {
		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			return;	
		}	
		CHATLOG.catLog("stopRecordVoice", "停止录制视频");
		rtChatSdk.stopRecordVoice();
	}
	
	public void startPlayLocalVoice(String filename){
		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			return;	
		}	
		CHATLOG.catLog("stopPlayLocalVoice", "播放已下载的本地音频文件："+filename);
		// The end of playback arrives through playOver and voicePlayOverStatus.
		rtChatSdk.startPlayLocalVoice(filename);
	}
	
	public void stopPlayLocalVoice(){
		if(rtChatSdk==null){
			Toast.makeText(context, "请先初始化...", Toast.LENGTH_SHORT).show();
			return;	
		}	
		CHATLOG.catLog("stopPlayLocalVoice", "停止录音");
		rtChatSdk.stopPlayLocalVoice();
		
	}
	
}

package com.galbevel.android.rtchatsdk;

/**
 * Callbacks of the RT-CHAT SDK client
 * 
 * 
 */
public interface RTChatClientDelegate {

	/**
	 * 
	 *  0success        1failure          2timeOut
	 * @param status  enum
	 */
	public void joinRoomStatus(ZTRTChatSDK.NSUInteger status);

	/**
	 * 
	 *  0success        1failure          2timeOut
	 * @param status  enum
	 */
	public void quitRoomStatus(ZTRTChatSDK.NSUInteger status);
	
	/**
	 *  status 0 success        1failure
	 * @param status  enum
	 * @param alUrl  download URL of the uploaded voice
	 * @param duration  voice duration
	 */
	public void recordAndUploadComoletedWithStatus(ZTRTChatSDK.NSUInteger status, String alUrl, int duration);
	
	/**
	 * 
	 *  status 0 success        1failure
	 * @param status enum
	 */
    public void voicePlayOverStatus(ZTRTChatSDK.NSUInteger status);
	
}

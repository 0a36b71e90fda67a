/*
 * Holds the service base address, the relative endpoint paths that the request client appends to
 * it, and the phone-type value sent with every request.
 */
package com.lanrator.mswk.request;

public interface APIConst {

	// The system property mswk.base.url points the app at another service, such as the replacement in stubs/.
	public static final String BASE_URL = System.getProperty("mswk.base.url", "http://service.example/");
	/**
	 * Sent as the phoneType parameter on every request; String.valueOf makes it the text "2".
	 */
	public static final String PHONE_TYPE = String.valueOf(2);
	public static final String BASE_GETINIT = "Base/getInit";
	public static final String BASE_GETABOUT = "Base/getAbout";
	public static final String BASE_GETVERSION = "Base/getVersion";

	public static final String KEYWORD_GETKEYWORD = "Keyword/getKeyword";

	//video
	public static final String VIDEO_GETINDEX = "Video/getIndex";
	/**
	 * Same path as BASE_GETVERSION, so both names reach one endpoint.
	 */
	public static final String VIDEO_GETVERSON = "Base/getVersion";

	public static final String VIDEO_GET_SPECIAL_LIST = "Video/getSpecialList";
	public static final String VIDEO_SEARCHVIDEO = "Video/searchVideo";
	public static final String VIDEO_GETRANKLIST = "Video/getRankList";

	
	
	public static final String VIDEO_GETINFO = "Video/getInfo";
	
	public static final String VIDEO_GRADEVIDEO = "Video/gradeVideo";
	
	public static final String VIDEO_COLLECTVIDEO = "Video/collectVideo";
	public static final String VIDEO_CANCELCOLLECTVIDEO="Video/cancelCollectVideo";
	
	
	//vote video
	public static final String VIDEO_VOTEVIDEO="Video/voteVideo";

	
	public static final String USER_ADD = "User/add";
	public static final String USER_GETBASE = "User/getBase";
	public static final String VIDEO_GETCOLLECTVIDEOBYUSER = "Video/getCollectVideoByUser";
	

}

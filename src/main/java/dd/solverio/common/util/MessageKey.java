/*
 * Maps each message kind to a path string and an integer channel id, with lookups in both
 * directions. Both find methods scan values() in declaration order and return the first match, or
 * null when nothing matches. SendMsg uses the path lookup to recover a message's kind after JSON
 * decoding.
 */
package dd.solverio.common.util;

import org.apache.commons.lang3.StringUtils;

public enum MessageKey {
	NULL( "/null", -100 ),
	CONNECT( "/connect", 0 ),
	FILE_TRANSFER( "/fileTranser", -1 ),
	
	MSG_DATA_PHONE_BATTERY_PATH(	"/data/phone_battery/", 401	),
	MSG_DATA_SEND_WATCHFACE(		"/data/send_watchface/", 402	),
	MSG_DATA_PREVIEW(				"/data/preview", 403	),
	MSG_DATA_WEATHER_CUR(			"/data/weather/cur", 404	),
	MSG_DATA_WEATHER_FORE( 		       "/data/weather/fore", 405	),
	MSG_DATA_WATCHFACE(				"/watchface", 406	),

	MSG_REQUEST_APPLY_WATCHFACE(	"/requset/apply_watchface/", 502	),
	MSG_REQUEST_SETUP(				"/request/setup/", 503	),
	MSG_REQUEST_PHONE_BATTERY(		"/request/phone_battery/", 504	),
	MSG_REQUEST_WATCHFACE(			"/request/watchface/", 505	),
	MSG_REQUEST_CONFIGURE(			"/configure/", 506	),
	MSG_REQUEST_PREVIEW(			"/request/preview/", 507	),
	MSG_REQUEST_WEATHER_CUR(		"/request/weather/cur", 508	),
	MSG_REQUEST_WEATHER_FORE(		"/request/weather/fore", 509	),
	MSG_REQUEST_WATCH_INFO(			"/request/watch_info/", 510	),
	MSG_REQUEST_SEND_PUSH(			"/request/send_push", 511	),
	MSG_REQUEST_LAUNCH_ACTIVITY(	"/request/launch_activity/", 512	),
	
	MSG_RESULT_APPLY_WATCHFACE(	"/result/apply_watchface/", 601	),
	MSG_RESULT_SENDED_WATCHFACE(	"/result/watchface/", 602	),
	MSG_RESULT_WATCH_INFO(			"/result/watch_info/", 603	),
	;
	
	String path;
	int channelId;
	
	MessageKey( String strKey, int intKey ) {
		this.path = strKey;
		this.channelId = intKey;
	}
	
	public String getPath() { return this.path; }
	public int getChannelId() { return this.channelId; }
	
	/**
	 * Returns null for a null or empty path; otherwise the match is exact and case-sensitive, so
	 * "/data/preview/" with a trailing slash does not find MSG_DATA_PREVIEW.
	 */
	public static MessageKey find( String path ) {
		if( StringUtils.isEmpty( path ) ) {
			return null;
		}
		for( MessageKey key : values() ) {
			if(StringUtils.equals(key.getPath(), path)) {
				return key;
			}
		}
		return null;
	}
	
	/**
	 * For example, find(403) gives MSG_DATA_PREVIEW, and an id no constant declares gives null.
	 */
	public static MessageKey find( int channelId ) {
		for( MessageKey key : values() ){
			if( key.getChannelId() == channelId ) {
				return key;
			}
		}
		return null;
	}
	
	/**
	 * These overloads do not override Object.equals; each compares one field only, so
	 * MSG_DATA_PREVIEW.equals(403) is true.
	 */
	public boolean equals(int channelId) {
		return this.channelId == channelId;
	}
	
	/**
	 * Every constant has a non-null path, so equals(null) is false.
	 */
	public boolean equals(String path) {
		return StringUtils.equals(this.path, path);
	}
}

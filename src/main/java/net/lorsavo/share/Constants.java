package net.lorsavo.share;

/**
 * Constants which can be used from every Tier
 */
public abstract class Constants {

	/**
	 * The current version of the lorsavo server application 
	 */
	public static final String VERSION = "260206-PRE5";

	/**
	 * The first/lowest port of the port range
	 */
	public static final int MIN_PORT_RANGE = 29467;

	/**
	 * The last/highest port of the port range
	 */
	public static final int MAX_PORT_RANGE = 29478;
	
	/**
	 * For checkings for a valid HTTPS URL
	 */
	public static final String HTTPS = "https://";
	
	/**
	 * For checkings for a valid HTTP URL
	 */
	public static final String HTTP = "http://";

	/**
	 * For checkings for a valid Websocket URL
	 */
	public static final String WS = "ws://";

	/**
	 * For checkings for a valid Secure Websocket URL
	 */
	public static final String WSS = "wss://";	

	/**
	 * Maximum length of the nickname of a user
	 */
	public static final int LEN_NICKNAME = 24;

	/**
	 * Maximum length of a topic room name
	 */
	public static final int LEN_KONFERENZNAME = 30;

	/**
	 * Maximum length of the description/comment of a temporary room
	 */
	public static final int LEN_KONFERENZ_BESCHREIBUNG = 255;

	/**
	 * Minimum length of the password
	 */
	public static final int MIN_LEN_PASSWORD = 3;

	/**
	 * The number of messages which will be read for the history list 
	 */
	public static final int HISTORY_MESSAGES = 250;

	/**
	 * The max file size (300 MB = 314572800 Byte) of a file which can be uploaded
	 */
	public static final int MAX_FILESIZE = 314572800;

	/**
	 * Domain where the server is running
	 */
	public static final String DOMAIN = "messenger.example";

	/**
	 * Download ZIP file for Windows
	 */
	public static final String DOWNLOAD_WINPORTABLE = "https://downloads.sourceforge.net/project/lorsavo/portable-win64.zip";

	/**
	 * Download ZIP file for Linux
	 */
	public static final String DOWNLOAD_LINPORTABLE = "https://downloads.sourceforge.net/project/lorsavo/portable-linux.zip";	

	/**
	 * Minimum duration time for a temporary room
	 */
	public static final int MIN_DURATION_TIME = 24;

	/**
	 * Maximum duration time for a temporary room
	 */
	public static final int MAX_DURATION_TIME = 720;

	/**
	 * Minimum duration time of the account to gain multiuser accounts
	 */
	public static final int MIN_ACCOUNT_TIME = 180;

	/**
	 * To use the IPTV service a link is needed where the senderlist is fetched
	 */
	public static final String IPTV = "http://media.example/lorsavo/jaxrs/iptvsender/read/senderliste";	

	/**
	 * Protocol to use. You can change this to HTTP.
	 */
	public static final String PROTOCOL = "https://";

	/**
	 * Websocket protocol to use. You can change this to WS.
	 */
	public static final String WEBSOCKET = "wss://";
}

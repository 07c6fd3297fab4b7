package net.lorsavo.protocol;

/**
 * Kind of a message
 */
public enum HEADER {

	/**
	 * The only value; MessageDecoder rejects any other HEADER text through valueOf.
	 */
	REQUEST
}

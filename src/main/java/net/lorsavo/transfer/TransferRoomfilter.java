package net.lorsavo.transfer;

/**
 * A filter for room names
 */
public class TransferRoomfilter {

	/**
	 * Null when the JSON lacks the field; Gson sets only what it finds.
	 */
	private String filter;

	public String getFilter() {
		return filter;
	}
}

package net.lorsavo.transfer;

/**
 * The server configuration of a domain
 */
public class TransferConfig {

	/**
	 * Filled only by Gson from JSON; there is no setter.
	 */
	private String domain;

	public String getDomain() {
		return domain;
	}
}

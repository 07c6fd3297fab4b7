package net.lorsavo.transfer;

import java.time.ZonedDateTime;

/**
 * An account as the administrator sees it; created travels as milliseconds since 1970
 */
public class TransferBenutzerkonto {

	private String userid;
	private String email;
	/**
	 * Only the ZonedDateTimeDeserializer can fill this from milliseconds.
	 */
	private ZonedDateTime created;

	public String getUserid() {
		return userid;
	}

	public String getEmail() {
		return email;
	}

	public ZonedDateTime getCreated() {
		return created;
	}
}

/*
 * Holds a registered user's id and nickname, filled from JSON. It has no setters.
 */
package net.lorsavo.transfer;

/**
 * A registered user
 */
public class TransferUser {

	private String userid;
	private String nickname;

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}
}

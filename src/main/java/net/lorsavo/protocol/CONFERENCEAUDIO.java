/*
 * Message that adds three things to MESSAGE's command and header: a dataset string, a user id and
 * a raw byte array of content.
 */
package net.lorsavo.protocol;

/**
 * Audio data of a conference participant
 */
public class CONFERENCEAUDIO extends MESSAGE {

	private String dataset;
	private String userid;
	private byte[] content;

	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * The array is stored as given, so later changes by the caller show in the message.
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}
}

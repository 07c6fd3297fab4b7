package net.lorsavo.protocol;

/**
 * Base of all messages exchanged with the portal
 */
public class MESSAGE {

	/**
	 * Command and header stay null until set; the example sets both before sending.
	 */
	private Command command;
	private HEADER header;

	public Command getCommand() {
		return command;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public HEADER getHeader() {
		return header;
	}

	public void setHeader(HEADER header) {
		this.header = header;
	}
}

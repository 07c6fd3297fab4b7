package net.lorsavo.client.environment;

/**
 * Wird geworfen, wenn die Domainliste nicht abgerufen werden kann.
 */
public class DomainlistException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the underlying failure as cause, e.g. when no server answers.
	 */
	public DomainlistException(String message, Throwable cause) {
		super(message, cause);
	}
}

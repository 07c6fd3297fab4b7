package net.lorsavo.client.environment;

/**
 * Wird geworfen, wenn die Arbeitsumgebung (Verzeichnisse, Konfiguration) nicht angelegt werden kann.
 */
public class EnvironmentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message and no cause, e.g. when the working folder is missing.
	 */
	public EnvironmentException(String message) {
		super(message);
	}
}

/*
 * Carries one frame rate in frames per second from its source to each FpsListener.
 */
package net.lorsavo.client.screencaster;

import java.util.EventObject;

/*
 * Trägt die geglättete Bildrate (Bilder pro Sekunde).
 */
public class FpsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final double fps;

	public FpsEvent(Object source, double fps) {
		super(source);
		this.fps = fps;
	}

	public double getFps() {
		return fps;
	}
}

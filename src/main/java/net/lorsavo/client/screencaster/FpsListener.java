package net.lorsavo.client.screencaster;

import java.util.EventListener;

/*
 * Wird über die geglättete Bildrate der versendeten Abzüge benachrichtigt.
 */
public interface FpsListener extends EventListener {

	/**
	 * Not called while the screen stays still, since then no new frames go out.
	 */
	void fpsUpdated(FpsEvent event);
}

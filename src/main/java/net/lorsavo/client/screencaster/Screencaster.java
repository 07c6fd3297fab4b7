package net.lorsavo.client.screencaster;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/*
 * Startet und beendet die Bildschirmübertragung: ein Produzent (CreatePicture) fotografiert,
 * ein Konsument (SendPicture) sendet jeden neuen Abzug an die Empfänger.
 */
public class Screencaster {

	private final String						userid;
	private final List<String>					receivers;
	// Listener, die schon vor start() angemeldet wurden, werden dem Konsumenten beim Start übergeben
	private final List<FpsListener>				fpsListeners	= new CopyOnWriteArrayList<>();
	/**
	 * Both stay null until start(); stop() before start() throws a NullPointerException.
	 */
	private CreatePicture						createPicture;
	private SendPicture							sendPicture;

	public Screencaster(String userid, List<String> receivers) {
		this.userid = userid;
		this.receivers = receivers;
	}

	/**
	 * Synchronized with start(), so a listener lands both in the list and, if running, in the
	 * sender exactly once.
	 */
	public synchronized void addFpsListener(FpsListener listener) {
		fpsListeners.add(listener);
		if (sendPicture != null) {
			sendPicture.addFpsListener(listener);
		}
	}

	public synchronized void start() {
		final FrameBuffer buffer = new FrameBuffer();
		// Shared by both threads; the test reads it as the number of the last frame the sender
		// took.
		final AtomicLong timestamp = new AtomicLong();
		createPicture = new CreatePicture(buffer, timestamp);
		sendPicture = new SendPicture(buffer, timestamp, userid, receivers);
		// Hands over the listeners added before start().
		fpsListeners.forEach(sendPicture::addFpsListener);
		createPicture.start();
		sendPicture.start();
	}

	// unterbricht Produzent und Konsument und wartet, bis beide beendet sind
	public synchronized void stop() throws InterruptedException {
		// Both are interrupted before either join, so neither join waits on a thread still
		// running.
		createPicture.interrupt();
		sendPicture.interrupt();
		createPicture.join();
		sendPicture.join();
	}
}

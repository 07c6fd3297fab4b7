package net.lorsavo.client.screencaster;

/*
 * Gemeinsamer Puffer zwischen Produzent und Konsument: ein Platz, der immer nur den neuesten Abzug hält.
 */
class FrameBuffer {

	// ein Bildschirmabzug als PNG, seine laufende Nummer und der Zeitpunkt seiner Aufnahme
	static final class FrameData {
		final byte[]	bytes;
		final long		number;
		final long		timestampNanos;

		FrameData(byte[] bytes, long number, long timestampNanos) {
			this.bytes = bytes;
			this.number = number;
			this.timestampNanos = timestampNanos;
		}
	}

	/**
	 * Null means nothing waiting; a newer frame overwrites an untaken one, so a slow consumer
	 * skips frames instead of queueing them.
	 */
	private FrameData frame;

	// ersetzt den wartenden Abzug und weckt den Konsumenten
	synchronized void setFrame(FrameData frame) {
		this.frame = frame;
		notifyAll();
	}

	// wartet auf einen Abzug und nimmt ihn heraus
	synchronized FrameData takeFrame() throws InterruptedException {
		while (frame == null) {
			// The loop guards against spurious wakeups.
			wait();
		}
		final FrameData taken = frame;
		// Clearing makes each frame taken at most once.
		frame = null;
		return taken;
	}
}

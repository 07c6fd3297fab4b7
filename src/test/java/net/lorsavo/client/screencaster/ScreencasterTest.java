/*
 * Tests the screen caster end to end, and its consumer thread SendPicture on its own. One test
 * feeds numbered frames straight into a FrameBuffer and watches the shared AtomicLong. It shows
 * SendPicture keeps working after frames are refused, and sends again once receivers are set. The
 * other test casts the real screen to two receivers and checks four things: a still screen goes
 * out once, moving the pointer yields a positive rate, stop returns in time, and each saved
 * picture has the screen's size.
 */
package net.lorsavo.client.screencaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.lorsavo.standin.Standin;

import org.junit.jupiter.api.Test;

/**
 * Needs a display: run under xvfb-run.
 */
class ScreencasterTest {

	/**
	 * Counts the pictures saved for one receiver. A folder that does not exist yet counts as zero.
	 */
	private static long pictures(Path folder) throws IOException {
		if (!Files.isDirectory(folder)) {
			return 0;
		}
		try (Stream<Path> files = Files.list(folder)) {
			return files.count();
		}
	}

	/**
	 * Number and timestamp get the same value, so the check holds whichever of the two SendPicture
	 * stores in the AtomicLong. The loop polls for up to 100 × 100 ms, that is 10 seconds.
	 */
	private static void awaitTaken(FrameBuffer buffer, AtomicLong taken, long number) throws InterruptedException {
		buffer.setFrame(new FrameBuffer.FrameData(new byte[] { (byte) number }, number, number));
		for (int i = 0; i < 100 && taken.get() != number; i++) {
			Thread.sleep(100);
		}
		assertEquals(number, taken.get());
	}

	@Test
	void keepsSendingAfterARefusedFrame() throws Exception {
		Standin.startOnce();
		// nanoTime gives each run its own receiver folder, so pictures from earlier runs can't
		// satisfy the check.
		final String receiver = "cem-" + System.nanoTime();
		final FrameBuffer buffer = new FrameBuffer();
		final AtomicLong taken = new AtomicLong();
		// the stand-in answers 400 to a frame without receivers
		final SendPicture sendPicture = new SendPicture(buffer, taken, "user0001", List.of());
		sendPicture.start();
		awaitTaken(buffer, taken, 1);
		awaitTaken(buffer, taken, 2);
		// The receivers are changed while the thread is running, and frame 3 is the first one sent
		// to them.
		sendPicture.setReceiverlist(List.of(receiver));
		awaitTaken(buffer, taken, 3);
		for (int i = 0; i < 100 && pictures(Standin.PICTURES.resolve(receiver)) == 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(pictures(Standin.PICTURES.resolve(receiver)) > 0);
		// Interrupt ends the thread's wait on the buffer, and join waits until it has finished.
		sendPicture.interrupt();
		sendPicture.join();
	}

	@Test
	void castsTheScreenToEachReceiver() throws Exception {
		Standin.startOnce();
		final String run = Long.toString(System.nanoTime());
		final List<Path> folders = List.of(Standin.PICTURES.resolve("anna-" + run), Standin.PICTURES.resolve("ben-" + run));
		final Robot robot = new Robot();
		// Parks the pointer first so that the screen holds still while casting begins.
		robot.mouseMove(10, 10);
		final BlockingQueue<FpsEvent> rates = new LinkedBlockingQueue<>();
		final Screencaster screencaster = new Screencaster("user0001", List.of("anna-" + run, "ben-" + run));
		screencaster.addFpsListener(rates::add);
		screencaster.start();

		// a still screen goes out once, and gives no frame rate
		for (int i = 0; i < 100 && pictures(folders.get(1)) == 0; i++) {
			Thread.sleep(100);
		}
		// Waits 1.5 seconds more after the first picture, so an unwanted second picture of the
		// unchanged screen would have time to appear.
		Thread.sleep(1500);
		for (Path folder : folders) {
			assertEquals(1, pictures(folder));
		}
		assertTrue(rates.isEmpty());

		// Moves the pointer 10 pixels right every 200 ms, up to 20 times, until a rate has been
		// reported.
		for (int i = 0; i < 20 && rates.isEmpty(); i++) {
			robot.mouseMove(100 + 10 * i, 100);
			Thread.sleep(200);
		}
		final FpsEvent rate = rates.poll(10, TimeUnit.SECONDS);
		assertTrue(rate != null && rate.getFps() > 0);
		// Fails the test if both threads have not ended on interrupt within 10 seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(10), screencaster::stop);

		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		for (Path folder : folders) {
			// At least two pictures: the one of the still screen and at least one after the
			// pointer moved.
			assertTrue(pictures(folder) >= 2);
			try (Stream<Path> files = Files.list(folder)) {
				for (Path file : (Iterable<Path>) files::iterator) {
					final BufferedImage picture = ImageIO.read(file.toFile());
					assertEquals(screen, new Dimension(picture.getWidth(), picture.getHeight()));
				}
			}
		}
	}
}

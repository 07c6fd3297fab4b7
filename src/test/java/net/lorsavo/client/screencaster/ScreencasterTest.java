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
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.lorsavo.standin.Standin;

import org.junit.jupiter.api.Test;

/**
 * Needs a display: run under xvfb-run.
 */
class ScreencasterTest {

	private static long pictures(Path folder) throws IOException {
		if (!Files.isDirectory(folder)) {
			return 0;
		}
		try (Stream<Path> files = Files.list(folder)) {
			return files.count();
		}
	}

	@Test
	void castsTheScreenToEachReceiver() throws Exception {
		Standin.startOnce();
		final String run = Long.toString(System.nanoTime());
		final List<Path> folders = List.of(Standin.PICTURES.resolve("anna-" + run), Standin.PICTURES.resolve("ben-" + run));
		final Robot robot = new Robot();
		robot.mouseMove(10, 10);
		final BlockingQueue<FpsEvent> rates = new LinkedBlockingQueue<>();
		final Screencaster screencaster = new Screencaster("user0001", List.of("anna-" + run, "ben-" + run));
		screencaster.addFpsListener(rates::add);
		screencaster.start();

		// a still screen goes out once, and gives no frame rate
		for (int i = 0; i < 100 && pictures(folders.get(1)) == 0; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1500);
		for (Path folder : folders) {
			assertEquals(1, pictures(folder));
		}
		assertTrue(rates.isEmpty());

		for (int i = 0; i < 20 && rates.isEmpty(); i++) {
			robot.mouseMove(100 + 10 * i, 100);
			Thread.sleep(200);
		}
		final FpsEvent rate = rates.poll(10, TimeUnit.SECONDS);
		assertTrue(rate != null && rate.getFps() > 0);
		assertTimeoutPreemptively(Duration.ofSeconds(10), screencaster::stop);

		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		for (Path folder : folders) {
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

package net.lorsavo.client.screencaster;

import java.awt.AWTException;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Produzent: erstellt fortlaufend Bildschirmabzüge als PNG und legt sie im gemeinsamen FrameBuffer ab.
 */
class CreatePicture extends Thread {

	// initialisiert den Logger
	static private final Logger			log				= LogManager.getLogger(CreatePicture.class);

	// unveränderbares robot Objekt
	static private final Robot			robot			;
	static {
		// A failed Robot creation fails class initialisation, so no CreatePicture can be created
		// afterwards.
		try {
			// erzeugt das Robot Objekt für den Bildschirmabzug
			robot = new Robot();
		} catch (AWTException e) {
			throw new RuntimeException("Robot konnte nicht erzeugt werden", e);
		}
	}

	// Bild des Mauszeigers, das in jeden Abzug gezeichnet wird
	static private final Image			mouseImage		= new ImageIcon(CreatePicture.class.getResource("/net/lorsavo/client/resource/duke_maus_32x32.png")).getImage();

	// gemeinsamer Puffer zwischen Produzent und Konsument
	private final FrameBuffer			buffer;
	/**
	 * Production start time of the frame the consumer took last; SendPicture writes it, and it is
	 * read here to measure consumer lag.
	 */
	private final AtomicLong			lastTakenProductionTimestamp;
	private final Rectangle				screenSize;					// Screensize ermittlung
	private long						counter			= 0L;		// Zähler
	//-------------------------------------------------------------------------------------------------------
	// DYNAMISCHE INTERVALL-STEUERUNG
	private long sleepTime = 100L; // Start
	/**
	 * sleepTime always stays between 20 and 500 ms.
	 */
	private final long minSleep = 20L; // Maximale Rate
	private final long maxSleep = 500L; // Maximales Sparen
	private final long captureAdjustStep = 10L;
	//-------------------------------------------------------------------------------------------------------

	private final long	consumerLagThresholdNanos	 	= 200_000_000L;
	/**
	 * Lag adds 20 ms, recovery removes only 10 ms: from 100 ms it reaches 500 ms after 20 lagging
	 * frames, and falls back to 20 ms after 48 good ones.
	 */
	private final long	consumerLagAdjustStep			= 20L;


	// Konstruktor, übernimmt den gemeinsamen Puffer und den atomaren Zeitstempel für Produzent/Konsument
	CreatePicture(FrameBuffer buffer, AtomicLong timestamp) {
		this.buffer = buffer;
		this.lastTakenProductionTimestamp = timestamp;
		// The rectangle starts at 0,0 and has the size of the default screen.
		this.screenSize =  new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
	}

	// Kernfunktion der Fotografie, der Abzug wird im Event-Dispatch-Thread erstellt
	private BufferedImage captureWithMouse() throws InvocationTargetException, InterruptedException {
		// ****************************************************************************************
		final BufferedImage[] result = new BufferedImage[1];
		// ****************************************************************************************
		EventQueue.invokeAndWait(() -> {
			// The capture does not include the cursor, so it is drawn in afterwards.
			result[0] = robot.createScreenCapture(screenSize); // Ohne Cursor
		});
		final Point mouse = MouseInfo.getPointerInfo().getLocation();
		final Graphics2D g2 = result[0].createGraphics();
		// Subtracting the capture origin turns screen coordinates into image coordinates; the
		// image's top-left corner sits at the pointer.
		g2.drawImage(mouseImage, mouse.x - screenSize.x, mouse.y - screenSize.y, null);
		g2.dispose();
		// ****************************************************************************************
		return result[0];
	}


	// liefert den erfassten Bildschirmbereich
	public Rectangle getScreenSize() {
		return this.screenSize;
	}
	
	
	// Implementierung der Producererweiterung
	@Override
	public void run() {
		try {
			// solange ich nicht unterbrochen werde
			while (!Thread.currentThread().isInterrupted()) {
				// BEGIN des Dauerprozesses: FOTOGRAFIE

				// ************************************************************
				final long frameStart = System.nanoTime();
				// frameStart is taken before the capture, so capture and PNG time count toward the
				// lag.
				final BufferedImage screenshot = captureWithMouse();
				// ************************************************************
	
				buffer.setFrame(new FrameBuffer.FrameData(toPng(screenshot), ++counter,  frameStart));
				// hinkt der Konsument hinterher, wird seltener fotografiert, sonst häufiger
				if (System.nanoTime() - lastTakenProductionTimestamp.get() > consumerLagThresholdNanos) {
					// Example: if the last frame taken was produced 250 ms ago (over 200 ms),
					// sleepTime grows by 20 ms.
					sleepTime = Math.min(maxSleep, sleepTime + consumerLagAdjustStep);
				} else {
					sleepTime = Math.max(minSleep, sleepTime - captureAdjustStep);
				}
				Thread.sleep(sleepTime);
				// ENDE des Dauerprozesses: FOTOGRAFIE
			}
		} catch (InterruptedException e) {

			log.info("Producer sauber beendet");
			// Restores the interrupt flag that was cleared when the exception was thrown.
			Thread.currentThread().interrupt();

		} catch (IOException | InvocationTargetException e) {

			// An I/O or capture error ends the producer loop for good.
			log.error(e.getMessage(),e);

		}
	}

	// Converter
	private byte[] toPng(BufferedImage image) throws IOException {
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		}
	}
	
}

/*
 * Runs as the consumer thread: each pass takes a PNG frame from the shared FrameBuffer and stores
 * that frame's capture time in the shared AtomicLong, so CreatePicture can slow down when this
 * side falls behind. Frames whose xxHash64 equals the last sent one are skipped, and the rest are
 * posted as a multipart request. After every send but the first, it updates a smoothed
 * frames-per-second value and passes it to the FpsListeners on the Swing event thread. The HTTP
 * client exists only while run is active.
 */
package net.lorsavo.client.screencaster;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import net.lorsavo.restserver.Wrapper;
import net.jpountz.xxhash.XXHash64;
import net.jpountz.xxhash.XXHashFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class SendPicture  extends Thread {
	// Hilfsobjekt für den Hashvergleich der Foto-Inhaltsdaten
	private static final XXHashFactory	FACTORY		= XXHashFactory.fastestJavaInstance();
	/**
	 * The fixed SEED makes identical PNG bytes always give the same hash, which is what the
	 * comparison with lastHash relies on.
	 */
	private static final XXHash64		XX64		= FACTORY.hash64();
	private static final int			SEED		= 0;
	
	// initialisiert Logger
	static private final Logger			log			= LogManager.getLogger(SendPicture.class);

	// gemeinsamer Puffer zwischen Produzent und Konsument
	private final FrameBuffer			buffer;
	
	/**
	 * Written after each taken frame; CreatePicture adds 20 ms to its sleep when this time is more
	 * than 200 ms old, otherwise it takes 10 ms off.
	 */
	private final AtomicLong			lastTakenProductionTimestamp;
	private Client client; 
	
	//-------------------------------------------------------------------------------------------------------
	private final String userid;

	private long lastHash = -1L; 

	/**
	 * setReceiverlist replaces the whole reference, so the sending thread sees the new list on its
	 * next request without locking.
	 */
	private volatile CopyOnWriteArrayList<String>	receiverlist;
	private long lastSendNanos  = -1L ;
	/**
	 * A negative value means no rate has been measured yet, so the first measured rate is used as
	 * is.
	 */
	private double emaFps = -1.0;							// noch nicht initialisiert
	/**
	 * Weight of the newest rate: a previous average of 10 fps and a new rate of 20 fps give
	 * 0.18*20 + 0.82*10 = 11.8.
	 */
	private final double emaAlpha = 0.18;					// Glättungsfaktor für den gleitenden FPS-Mittelwert
	private final DecimalFormat df = new DecimalFormat("#0.00");
	
	private EventListenerList 		listenerList 			= new EventListenerList();

	SendPicture(FrameBuffer buffer, AtomicLong timestamp, String userid, List<String> receiverlist) {
		this.buffer = buffer;
		this.lastTakenProductionTimestamp = timestamp;
		this.userid = userid;
		this.receiverlist = new CopyOnWriteArrayList<>(receiverlist);
	}
	
	
	public void addFpsListener(FpsListener listener){
		this.listenerList.add(FpsListener.class, listener);
	}
	
	private void fireFpsUpdated(double fps){
		FpsEvent event = new FpsEvent(this, fps);
		// Each listener is called later on the Swing event thread, so it may update UI components;
		// all listeners receive the same event object.
		Object[] listeners = listenerList.getListeners(FpsListener.class);
		for (Object listener : listeners) {
			SwingUtilities.invokeLater(() -> {
				((FpsListener) listener).fpsUpdated(event);
			});
		}
	}
	
	public void removeFpsListener(FpsListener listener){
		this.listenerList.remove(FpsListener.class, listener);
	}
	
	// Implementierung der Consumererweiterung
	@Override
	public void run() {
		client = ClientBuilder.newClient();
		client.register(MultiPartFeature.class);
		try {

			// solange ich nicht unterbrochen werde
			while (!Thread.currentThread().isInterrupted()) {

				FrameBuffer.FrameData data = buffer.takeFrame();
				
				if (data != null && data.bytes!=null) {
					lastTakenProductionTimestamp.set(data.timestampNanos);
					
					// ------------------------------------------------------------
					// 1. Hashvergleich
					long hash = XX64.hash(data.bytes, 0, data.bytes.length, SEED);
					// An unchanged frame is neither sent nor timed, and lastSendNanos stays as it
					// was, so the next rate also spans the skipped interval.
					if (hash == lastHash) {
						log.info("Screenshot identisch – nicht gesendet");
						continue;
					}
					lastHash = hash;
					// ------------------------------------------------------------
					
					// Zeitstempel vor dem Senden
					long t0 = System.nanoTime();

					// ---- HTTP-Senden -------------------------------------------
					sendToTomcat(data.bytes);				
					// ------------------------------------------------------------
					long t1 = System.nanoTime();
					final double sendMillis = (t1 - t0) / 1_000_000.0;

					long now = System.nanoTime();
					// The first send only records its time, because a rate needs two send times;
					// sends 250 ms apart give 1e9 / 250,000,000 = 4.0 fps.
					if (lastSendNanos > 0) {

						double instantFps = (1_000_000_000.0 / (now - lastSendNanos));
						
						if(emaFps < 0.0){
							emaFps = instantFps;
						}else{
							emaFps = emaAlpha * instantFps + (1.0 - emaAlpha) * emaFps;
						}					

						fireFpsUpdated(emaFps);

						
						if (log.isDebugEnabled()) {										
							log.debug(
								"Consumer: Frame {} versendet | {} FPS | HTTP-Senden: {} ms",
								data.number,
								df.format(emaFps),
								String.format("%.2f", sendMillis)
								);
						}
						
					} else {
						
						if (log.isDebugEnabled()) {										
							log.debug(
								"Consumer: Frame {} versendet | (Initial)",
								data.number
								);
						}
					}
					lastSendNanos = now;
				
				}else
					
					log.warn("Consumer: kein Frame erhalten (null)");

			} // loop end

		} catch (InterruptedException e) {
			log.info("Consumer sauber beendet");
		}finally {
			// Runs when the loop ends, whether by interruption or by a runtime exception.
			client.close();
		}
	}

	private void sendToTomcat(byte[] picture) {

		if (picture == null) {
			log.warn("Kein Frame vorhanden – nichts gesendet");
			return;
		}

		final StringBuilder url = new StringBuilder();
		url.append("https://");
		url.append("screencast.example");
		url.append("/javacommserver/screenshot/save");
		// Multipart senden, wie im Browser


		// erzeugt eine neue Multipart HTTP Message Posterkonfiguration
		try (FormDataMultiPart multipart = new FormDataMultiPart()) {
			multipart.field("userid", userid);
			multipart.field("receivers", Wrapper.toString(receiverlist));
			multipart.field("image", picture, MediaType.APPLICATION_OCTET_STREAM_TYPE);			

			// The Boolean reply is discarded; errors are logged and not rethrown, so the consumer
			// loop goes on with the next frame.
			client
			.target(url.toString())
			.request("text/plain")
			.post(Entity.entity(multipart, multipart.getMediaType()),Boolean.class);

		} catch (IOException | ProcessingException | WebApplicationException e) {
			log.error(e.getMessage(),e);
		} 

	}
	
	public void setReceiverlist(List<String> receiverlist) {
		this.receiverlist = new CopyOnWriteArrayList<>(receiverlist);
	}
	
}

package net.lorsavo.client.websocket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jakarta.websocket.ContainerProvider;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.Session;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.lorsavo.client.environment.Environment;
import net.lorsavo.protocol.CONFERENCEAUDIO;
import net.lorsavo.protocol.Command;
import net.lorsavo.protocol.HEADER;
import net.lorsavo.protocol.NEWMOUSEPOINTER;
import net.lorsavo.standin.Standin;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Two clients on the stand-in's relay, which hands every message to every open session.
 */
class WebsocketClientTest {

	private static final String URL = Environment.getInstance().getWebsocketUrl("chat.example");

	private final WebsocketClient sender = new WebsocketClient();
	private final WebsocketClient receiver = new WebsocketClient();
	/**
	 * Each queue holds every event its client's listener reports, in arrival order; next removes
	 * events from it as it reads them.
	 */
	private final BlockingQueue<WebsocketEvent> sent = new LinkedBlockingQueue<>();
	private final BlockingQueue<WebsocketEvent> received = new LinkedBlockingQueue<>();

	private static WebsocketListener recorder(BlockingQueue<WebsocketEvent> events) {
		return new WebsocketListener() {
			public void onOpen(WebsocketEvent event) { events.add(event); }
			public void onClose(WebsocketEvent event) { events.add(event); }
			public void onError(WebsocketEvent event) { events.add(event); }
			public void onMessage(WebsocketEvent event) { events.add(event); }
		};
	}

	/**
	 * Takes events off the queue until one of the given kind appears, and drops the others. Each
	 * poll waits up to 10 seconds, and an empty poll fails the test with "no" plus the kind.
	 */
	private static WebsocketEvent next(BlockingQueue<WebsocketEvent> events, WebsocketEvent.Event kind) throws InterruptedException {
		WebsocketEvent event;
		do {
			event = events.poll(10, TimeUnit.SECONDS);
		} while (event != null && event.getEvent() != kind);
		assertTrue(event != null, "no " + kind);
		return event;
	}

	private static NEWMOUSEPOINTER pointer(int x, int y) {
		final NEWMOUSEPOINTER pointer = new NEWMOUSEPOINTER();
		pointer.setCommand(Command.NEWMOUSEPOINTER);
		pointer.setHeader(HEADER.REQUEST);
		pointer.setX(x);
		pointer.setY(y);
		return pointer;
	}

	@BeforeAll
	static void startStandin() throws Exception {
		Standin.startOnce();
	}

	@BeforeEach
	void connect() throws Exception {
		// Listeners are added before connecting so that the ON_OPEN events awaited below are
		// recorded. Waiting for both opens means both sessions are on the relay before a test
		// sends anything.
		sender.addWebsocketListener(recorder(sent));
		receiver.addWebsocketListener(recorder(received));
		sender.connectToServer(URL);
		receiver.connectToServer(URL);
		next(sent, WebsocketEvent.Event.ON_OPEN);
		next(received, WebsocketEvent.Event.ON_OPEN);
	}

	@AfterEach
	void disconnect() {
		sender.shutdown();
		receiver.shutdown();
	}

	@Test
	void mousepointerAndAudioReachTheOtherClient() throws Exception {
		final NEWMOUSEPOINTER pointer = pointer(640, 480);
		assertTrue(sender.sendMessage(pointer));
		// Only the receiver's queue is read here. The cast holds only if the first ON_MESSAGE the
		// receiver gets is this pointer.
		final NEWMOUSEPOINTER got = (NEWMOUSEPOINTER) next(received, WebsocketEvent.Event.ON_MESSAGE).getMessage();
		assertEquals(HEADER.REQUEST, got.getHeader());
		assertEquals(640, got.getX());
		assertEquals(480, got.getY());

		final byte[] audio = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		assertTrue(sender.sendConferenceAudioBinary("user0001", audio));
		final CONFERENCEAUDIO conferenceaudio = (CONFERENCEAUDIO) next(received, WebsocketEvent.Event.ON_MESSAGE).getMessage();
		assertEquals(Command.CONFERENCEAUDIO, conferenceaudio.getCommand());
		assertEquals("user0001", conferenceaudio.getUserid());
		assertArrayEquals(audio, conferenceaudio.getContent());

		// The sender's ON_CLOSE is awaited before checking that sendMessage now answers false.
		sender.shutdown();
		next(sent, WebsocketEvent.Event.ON_CLOSE);
		assertFalse(sender.sendMessage(pointer));
	}

	@Test
	void wireFormAndUndecodableCommand() throws Exception {
		final BlockingQueue<String> wire = new LinkedBlockingQueue<>();
		// A plain jakarta client joins the relay as a third session and queues every text frame it
		// gets, so the sender's message can be read as raw JSON.
		final Session raw = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
			@Override
			public void onOpen(Session session, EndpointConfig config) {
				session.addMessageHandler(String.class, (MessageHandler.Whole<String>) wire::add);
			}
		}, URI.create(URL));
		try {
			sender.sendMessage(pointer(3, 4));
			// wire.poll gives null if no frame arrives within 10 seconds. The first frame expected
			// here is the sender's pointer, because the raw session has sent nothing yet.
			final JsonObject json = JsonParser.parseString(wire.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
			assertEquals("REQUEST", json.get("HEADER").getAsString());
			assertEquals("NEWMOUSEPOINTER", json.get("COMMAND").getAsString());
			assertEquals(3, json.getAsJsonObject("DATASET").get("X").getAsInt());
			assertEquals(4, json.getAsJsonObject("DATASET").get("Y").getAsInt());

			// The raw session sends a CHATMESSAGE with an empty DATASET straight to the relay. The
			// receiver's queue may still hold the pointer (3, 4) sent above, so the loop skips
			// NEWMOUSEPOINTER messages and expects the next event to be ON_ERROR.
			raw.getBasicRemote().sendText("{\"HEADER\":\"REQUEST\",\"COMMAND\":\"CHATMESSAGE\",\"DATASET\":{}}");
			WebsocketEvent event;
			do {
				event = received.poll(10, TimeUnit.SECONDS);
			} while (event != null && event.getMessage() instanceof NEWMOUSEPOINTER);
			assertEquals(WebsocketEvent.Event.ON_ERROR, event.getEvent());
		} finally {
			raw.close();
		}
	}
}

/*
 * Handles one WebSocket client session: connectToServer registers this annotated object as the
 * endpoint, so the container calls its open, close, error and message methods, and each of them
 * passes a WebsocketEvent to every registered WebsocketListener. Text messages arrive decoded as
 * MESSAGE objects. Binary frames are split into an 8-byte user id and an audio payload and wrapped
 * in a CONFERENCEAUDIO. A fair lock guards the session reference and all sending, so
 * setSessionToSend, the send methods and shutdown never overlap.
 */
package net.lorsavo.client.websocket;

import jakarta.websocket.ClientEndpoint;
import jakarta.websocket.CloseReason;
import jakarta.websocket.ContainerProvider;
import jakarta.websocket.DeploymentException;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.WebSocketContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import net.lorsavo.protocol.CONFERENCEAUDIO;
import net.lorsavo.protocol.Command;
import net.lorsavo.protocol.HEADER;
import net.lorsavo.protocol.MESSAGE;
import net.lorsavo.protocol.MessageDecoder;
import net.lorsavo.protocol.MessageEncoder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//-----------------------------------------------------------------------------------------------------------------
@ClientEndpoint(encoders = MessageEncoder.class, decoders = MessageDecoder.class)
public class WebsocketClient {

	private final Logger 						log = LogManager.getLogger(WebsocketClient.class);
	// hält Referenzen aller Listener, die über Websocket-Ereignisse benachrichtigt werden
	private List<WebsocketListener> 	websocketListenerList = new CopyOnWriteArrayList<WebsocketListener>();	
	// hält aktive Session um Send and Receive durchzuführen
	private Session					activeSession;
	// schützt die Sendevorgänge und die aktive Session
	private ReentrantLock				lock;
	
	/**
	 * Reused buffer for outgoing binary frames; it is touched only while the lock is held and is
	 * reset before each use.
	 */
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	
	/**
	 * With a fair lock, waiting callers get it in the order they arrived, so their messages are
	 * sent in that order.
	 */
	public WebsocketClient() {
		// echtes FIFO
		lock = new ReentrantLock(true);
	}
	
	/**
	 * Wird von allen Objekten, die für Events interessiert sind, aufgerufen.
	 * 
	 * @param listener
	 */
	public synchronized void addWebsocketListener(WebsocketListener listener) {
		// Copy-on-write list: the callback loops iterate a snapshot, so listeners may add or
		// remove themselves during dispatch.
		this.websocketListenerList.add(listener);
	}

	@OnClose
	public void close(Session session, CloseReason reason) {
		final WebsocketEvent 		we 			= new WebsocketEvent(this, WebsocketEvent.Event.ON_CLOSE);
		for (WebsocketListener websocketListener : this.websocketListenerList) {
			websocketListener.onClose(we);
		}
	}
	
	/**
	 * @param url
	 * @return
	 * @throws DeploymentException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public Session connectToServer(final String url) throws DeploymentException, IOException, URISyntaxException {
		final WebSocketContainer container = ContainerProvider.getWebSocketContainer();
		// Maximale Größe
		container.setDefaultMaxTextMessageBufferSize(32 * 1024);
		// Incoming text and binary messages are each limited to 32 KiB by default, and async sends
		// time out after 2000 ms.
		container.setDefaultMaxBinaryMessageBufferSize(32 * 1024);
		// Timeout für Sending
		container.setAsyncSendTimeout(2_000);

		// *****************************************************************************
		final Session sessionToSend = container.connectToServer(this, new URI(url));
		// *****************************************************************************
		
		this.setSessionToSend(sessionToSend);
		
		// The session is also stored through setSessionToSend, so the send methods work once this
		// returns.
		return sessionToSend;
	}
	
	@OnError
	public void error(Session session, Throwable throwable) {
		final WebsocketEvent 		we 			= new WebsocketEvent(this, WebsocketEvent.Event.ON_ERROR);
		for (WebsocketListener websocketListener : this.websocketListenerList) {
			websocketListener.onError(we);
		}
	}
	
	@OnOpen
	public void onOpen(Session session) {
		final WebsocketEvent 		we 			= new WebsocketEvent(this, WebsocketEvent.Event.ON_OPEN);
		for (WebsocketListener websocketListener : this.websocketListenerList) {
			websocketListener.onOpen(we);
		}
	}

	@OnMessage
	public void receiveBinary(Session peer, byte[] data) {
	    // die ersten 8 Bytes enthalten die Userid, der Rest die Audiodaten
	    ByteArrayInputStream		in = new ByteArrayInputStream(data,0,8);
	    byte[] userid = in.readAllBytes();
	    // The length exceeds what follows offset 8, but ByteArrayInputStream caps the end at the
	    // array length, so a 108-byte frame gives 8 id bytes and 100 audio bytes.
	    ByteArrayInputStream		flac = new ByteArrayInputStream(data,8, data.length);
	    byte[] result = flac.readAllBytes();
	    
	    CONFERENCEAUDIO audio = new CONFERENCEAUDIO();
	    audio.setCommand(Command.CONFERENCEAUDIO);
	    audio.setHeader(HEADER.REQUEST);
	    audio.setDataset("DATASET");
	    // Uses the platform default charset, the same one sendConferenceAudioBinary uses when it
	    // encodes the id.
	    audio.setUserid(new String(userid));
	    audio.setContent(result);
	    
	    final WebsocketEvent		we = new WebsocketEvent(this, audio);
	    for (WebsocketListener websocketListener : this.websocketListenerList) {
	    	websocketListener.onMessage(we);
	    }
	}
	
	@OnMessage
	public void receiveMessage(Session peer, MESSAGE message) {
		// *****************************************************************************		
		// eingehende MESSAGE wird als WebsocketEvent an alle Listener weitergereicht
		final WebsocketEvent 				we 			= new WebsocketEvent(this, message);
		for (WebsocketListener websocketListener : this.websocketListenerList) {			
			websocketListener.onMessage(we);
		}
		// *****************************************************************************
	}
	
	/**
	 * Das machen interessierte Komponenten, wenn sie nicht mehr benötigt werden.
	 * 
	 * @param listener
	 */
	public void removeWebsocketListener(WebsocketListener listener) {
		this.websocketListenerList.remove(listener);
	}
	
    /**
     * The frame is the streamId bytes followed by content, so a peer that splits frames like
     * receiveBinary expects the id to encode to exactly 8 bytes. Any exception, including one from
     * a missing session, is logged and gives false.
     */
    public boolean sendConferenceAudioBinary(String streamId, byte[] content) {
		boolean byteSend = false;
		try {
			lock.lock();

			out.reset();
			out.writeBytes(streamId.getBytes());
			out.write(content);
			activeSession.getAsyncRemote().sendBinary(ByteBuffer.wrap(out.toByteArray()));
			byteSend = true;
		} catch (Exception e) {
			log.error("Fehler beim Senden von Binary-ConferenceAudio", e);
			byteSend = false;
		} finally {
			lock.unlock();
		}
		return byteSend;
    }

	public boolean sendMessage(final MESSAGE message) {
		if(log.isDebugEnabled())log.debug("Command="+message.getCommand()+"|"+message.getHeader());
		boolean byteSend = false;
		try {
			//-----------------------------------------------------
			lock.lock();
			// Returning here still runs the finally block, so the lock is released; the message is
			// dropped.
			if (activeSession == null || !activeSession.isOpen()) {
				log.warn("WebSocket session ist bereits geschlossen – Befehl {} wird verworfen", message.getHeader());
				return false;
			}

			// sendObject is asynchronous, so true only means the container accepted the message.
			activeSession.getAsyncRemote().sendObject(message);
			byteSend = true;
			
		} catch (Exception e) {
			log.error("Command="+message.getCommand()+"|"+message.getHeader());		  
			log.error(e.getMessage(), e);
			byteSend = false;
        } finally {
			lock.unlock();
        }
		
		return byteSend;
	}

	/**
	 * Setzt die Session, über die gesendet wird.
	 * 
	 * @param session
	 */
	void setSessionToSend(Session session) {
		lock.lock();
		this.activeSession = session;
		lock.unlock(); 
	}

	public void shutdown() {
		lock.lock();
		try {
			// With no session set there is nothing to close, and the finally block still releases
			// the lock.
			if (activeSession == null) return;
			activeSession.close();
		}catch (IOException e) {
			log.error(e.getMessage(),e.getCause());
		}finally {
			lock.unlock();
		}

	}

}
//-----------------------------------------------------------------------------------------------------------------

/*
 * Describes one websocket event. The first constructor takes any kind and leaves the message null.
 * The second always sets ON_MESSAGE together with its message.
 */
package net.lorsavo.client.websocket;

import java.util.EventObject;

import net.lorsavo.protocol.MESSAGE;

/**
 * Ein Websocket-Ereignis; bei ON_MESSAGE trägt es die empfangene MESSAGE.
 */
public class WebsocketEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public enum Event {
		ON_OPEN, ON_CLOSE, ON_ERROR, ON_MESSAGE
	}

	private final Event			event;
	/**
	 * Transient keeps the message out of the event's serialized form, so a deserialized event
	 * returns null here.
	 */
	private final transient MESSAGE	message;

	public WebsocketEvent(Object source, Event event) {
		super(source);
		this.event = event;
		this.message = null;
	}

	public WebsocketEvent(Object source, MESSAGE message) {
		super(source);
		this.event = Event.ON_MESSAGE;
		this.message = message;
	}

	public Event getEvent() {
		return event;
	}

	public MESSAGE getMessage() {
		return message;
	}
}

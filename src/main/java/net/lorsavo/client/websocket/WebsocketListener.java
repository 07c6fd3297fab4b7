package net.lorsavo.client.websocket;

/**
 * Wird von allen Objekten implementiert, die über Websocket-Ereignisse benachrichtigt werden wollen.
 */
public interface WebsocketListener {

	/**
	 * Implementers must supply all four methods; none has a default.
	 */
	void onOpen(WebsocketEvent event);

	void onClose(WebsocketEvent event);

	void onError(WebsocketEvent event);

	void onMessage(WebsocketEvent event);
}

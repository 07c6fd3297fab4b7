package net.lorsavo.protocol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jakarta.websocket.Encoder;

/**
 * Encodes a MESSAGE as JSON text for the websocket
 */
public class MessageEncoder implements Encoder.Text<MESSAGE> {

	/**
	 * Only NEWMOUSEPOINTER has its own serializer; other messages use Gson's field-by-field form.
	 */
	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(NEWMOUSEPOINTER.class, new NewMousepointerSerializer())
			.create();

	@Override
	public String encode(final MESSAGE message) {
		return gson.toJson(message);
	}
}

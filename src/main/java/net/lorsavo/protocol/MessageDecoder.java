package net.lorsavo.protocol;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jakarta.websocket.DecodeException;
import jakarta.websocket.Decoder;

/**
 * Decodes JSON text from the websocket into the MESSAGE of its command
 */
public class MessageDecoder implements Decoder.Text<MESSAGE> {

	/**
	 * @throws DecodeException when the text is no message or its command has no message class here
	 */
	@Override
	public MESSAGE decode(final String text) throws DecodeException {
		final MESSAGE message;
		try {
			// Text that is not a JSON object throws IllegalStateException, turned into
			// DecodeException below.
			final JsonObject json = JsonParser.parseString(text).getAsJsonObject();
			// A missing key gives null and a NullPointerException, an unknown name an
			// IllegalArgumentException; both end as DecodeException.
			final Command command = Command.valueOf(json.get(Command.getCommandKey()).getAsString());
			switch (command) {
				case NEWMOUSEPOINTER:
					final JsonObject dataSet = json.getAsJsonObject("DATASET");
					final NEWMOUSEPOINTER mousepointer = new NEWMOUSEPOINTER();
					mousepointer.setX(dataSet.get("X").getAsInt());
					mousepointer.setY(dataSet.get("Y").getAsInt());
					message = mousepointer;
					break;
				default:
					// DecodeException is checked, not a RuntimeException, so it passes the catch
					// below unchanged.
					throw new DecodeException(text, "No message class for command " + command);
			}
			message.setCommand(command);
			message.setHeader(HEADER.valueOf(json.get("HEADER").getAsString()));
		} catch (final RuntimeException e) {
			throw new DecodeException(text, e.getMessage(), e);
		}
		return message;
	}

	@Override
	public boolean willDecode(final String text) {
		// Accepts every text, so all failures show up in decode.
		return true;
	}
}

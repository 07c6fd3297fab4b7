package net.lorsavo.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serialization for the 'NEWMOUSEPOINTER' command
 */
public class NewMousepointerSerializer implements JsonSerializer<NEWMOUSEPOINTER> {

	/**
	 * Serialization of the NEWMOUSEPOINTER command
	 *
	 * @param message - The NEWMOUSEPOINTER object
	 * @param typeOfSrc - Type of the SOURCE
	 * @param context - Context of the JSON
	 * 
	 * @return the object as Json
	 */
	@Override
	public JsonElement serialize(final NEWMOUSEPOINTER message, final Type typeOfSrc, final JsonSerializationContext context) {
		// Output has the shape {HEADER, COMMAND, DATASET:{X, Y}}; the coordinates sit nested under
		// DATASET, never at the top level.
		JsonObject jsonObject = new JsonObject();
		JsonObject dataSet = new JsonObject();

		dataSet.add("X", context.serialize(message.getX()));
		dataSet.add("Y", context.serialize(message.getY()));

		jsonObject.add("HEADER", context.serialize(message.getHeader()));
		// The key comes from Command so that senders and receivers share a single spelling of it.
		jsonObject.add(Command.getCommandKey(), context.serialize(message.getCommand()));
		jsonObject.add("DATASET", context.serialize(dataSet));

		return jsonObject;
	}
}

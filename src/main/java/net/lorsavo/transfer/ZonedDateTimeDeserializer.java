package net.lorsavo.transfer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * <p>This helper class is responsible for changing milliseconds since 1970 to a valid ZonedDateTime
 */
public class ZonedDateTimeDeserializer implements JsonDeserializer<ZonedDateTime> {

	/**
	 * Deserializing JSON milliseconds to a ZonedDateTime object
	 *
	 * @param json - Json element for deserializing
	 * @param typeOfT - Type of the object
	 * @param context - Context of the JSON
	 *
	 * @return ZonedDateTime in the system default zone
	 */
	@Override
	public ZonedDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		final long datetime;

		try {
			// Accepts a number or a numeric string; anything else, including a JSON null or an
			// object, ends up as a JsonParseException.
			datetime = json.getAsLong();
		}
		catch (final Exception e) {
			throw new JsonParseException(e);
		}

		// The zone is taken from the machine doing the parsing, so the same milliseconds show
		// different local times on differently configured hosts. Example: 0 gives 1970-01-01T01:00
		// in Europe/Berlin.
		final ZoneId zoneId = ZoneId.systemDefault();
		return Instant.ofEpochMilli(datetime).atZone(zoneId);
	}
}

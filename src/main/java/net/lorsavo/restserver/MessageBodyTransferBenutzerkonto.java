/*
 * Reads a JSON array of accounts into ArrayList<TransferBenutzerkonto>. Its Gson turns the created
 * field into a ZonedDateTime through ZonedDateTimeDeserializer.
 */
package net.lorsavo.restserver;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import net.lorsavo.transfer.TransferBenutzerkonto;
import net.lorsavo.transfer.ZonedDateTimeDeserializer;

/**
 * Reads the accounts from JSON; created comes as milliseconds since 1970.
 */
public class MessageBodyTransferBenutzerkonto extends GsonMessageBodyReader<ArrayList<TransferBenutzerkonto>> {

	public MessageBodyTransferBenutzerkonto() {
		// The adapter is registered for ZonedDateTime alone, and every other field keeps Gson's
		// defaults.
		super(new TypeToken<ArrayList<TransferBenutzerkonto>>() {},
				new GsonBuilder().registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeDeserializer()).create());
	}
}

/*
 * Reads a JSON array of room filters into ArrayList<TransferRoomfilter> with a default Gson,
 * through the shared base reader.
 */
package net.lorsavo.restserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.lorsavo.transfer.TransferRoomfilter;

/**
 * Reads the room filters from JSON.
 */
public class MessageBodyTransferRoomfilter extends GsonMessageBodyReader<ArrayList<TransferRoomfilter>> {

	public MessageBodyTransferRoomfilter() {
		super(new TypeToken<ArrayList<TransferRoomfilter>>() {});
	}
}

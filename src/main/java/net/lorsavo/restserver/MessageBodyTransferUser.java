/*
 * Reads a JSON array of registered users into exactly ArrayList<TransferUser> with a default Gson.
 */
package net.lorsavo.restserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.lorsavo.transfer.TransferUser;

/**
 * Reads the registered users from JSON.
 */
public class MessageBodyTransferUser extends GsonMessageBodyReader<ArrayList<TransferUser>> {

	public MessageBodyTransferUser() {
		super(new TypeToken<ArrayList<TransferUser>>() {});
	}
}

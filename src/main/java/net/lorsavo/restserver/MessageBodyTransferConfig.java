package net.lorsavo.restserver;

import com.google.gson.reflect.TypeToken;

import net.lorsavo.transfer.TransferConfig;

/**
 * Reads the configuration of a domain from JSON.
 */
public class MessageBodyTransferConfig extends GsonMessageBodyReader<TransferConfig> {

	public MessageBodyTransferConfig() {
		// A single object, not a list; an empty body gives null.
		super(new TypeToken<TransferConfig>() {});
	}
}

package net.lorsavo.restserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Reads the outdated program versions from JSON.
 */
public class MessageBodyOutdated extends GsonMessageBodyReader<ArrayList<String>> {

	public MessageBodyOutdated() {
		// Same type as MessageBodyNickname, so isReadable is true for both.
		super(new TypeToken<ArrayList<String>>() {});
	}
}

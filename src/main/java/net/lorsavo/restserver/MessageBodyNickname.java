package net.lorsavo.restserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Reads the nicknames of the users from JSON.
 */
public class MessageBodyNickname extends GsonMessageBodyReader<ArrayList<String>> {

	public MessageBodyNickname() {
		// The anonymous subclass keeps ArrayList<String> at run time.
		super(new TypeToken<ArrayList<String>>() {});
	}
}

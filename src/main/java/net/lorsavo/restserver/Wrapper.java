package net.lorsavo.restserver;

import com.google.gson.Gson;

import java.util.List;

/**
 * Wraps values into the JSON form the servers read.
 */
public class Wrapper {

	private static final Gson GSON = new Gson();

	/**
	 * @return the receivers as a JSON array
	 */
	public static String toString(List<String> receivers) {
		// A null list gives the text null, an empty one [].
		return GSON.toJson(receivers);
	}
}

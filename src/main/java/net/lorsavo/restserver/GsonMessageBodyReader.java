/*
 * Base for the JAX-RS readers that turn a JSON body into one fixed Java type with Gson. Each
 * subclass passes a TypeToken, and a configured Gson if it needs one. isReadable accepts a body
 * only when the requested generic type equals that token. readFrom then parses the UTF-8 stream
 * straight into it.
 */
package net.lorsavo.restserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON body with Gson into exactly the type given by the subclass.
 */
@Consumes(MediaType.APPLICATION_JSON)
public abstract class GsonMessageBodyReader<T> implements MessageBodyReader<T> {

	private final TypeToken<T> typeToken;
	private final Gson gson;

	protected GsonMessageBodyReader(TypeToken<T> typeToken, Gson gson) {
		this.typeToken = typeToken;
		this.gson = gson;
	}

	protected GsonMessageBodyReader(TypeToken<T> typeToken) {
		// Uses a Gson with default settings and no extra adapters.
		this(typeToken, new Gson());
	}

	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Compares the full generic type, so ArrayList<String> matches ArrayList<String> but not a
		// raw ArrayList or a List<String>.
		return typeToken.equals(TypeToken.get(genericType));
	}

	@Override
	public T readFrom(Class<T> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream) {
		// An empty body gives null.
		return gson.fromJson(new InputStreamReader(entityStream, StandardCharsets.UTF_8), typeToken);
	}
}

package com.meizu.gamesdk.update;

/**
 * Thrown when a request fails or the server answers with another code than 200.
 */
public class HttpLoadException extends Exception {
	public HttpLoadException(String message) {
		super(message);
	}
}

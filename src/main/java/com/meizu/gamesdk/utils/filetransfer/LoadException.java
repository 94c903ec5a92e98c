package com.meizu.gamesdk.utils.filetransfer;

/**
 * Thrown when the server answers with another code than 200 or with a rejected content type.
 */
public class LoadException extends Exception {
	public LoadException(int code, String responseText) {
		super(code + " " + responseText);
	}
}

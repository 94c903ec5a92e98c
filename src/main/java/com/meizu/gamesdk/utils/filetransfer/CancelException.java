package com.meizu.gamesdk.utils.filetransfer;

/**
 * Thrown when a download is canceled while it runs.
 */
public class CancelException extends Exception {
	public CancelException() {
		super("download canceled");
	}
}

package com.meizu.gamesdk.online.reflect;

/**
 * Any failure of a reflective lookup or call, wrapping its cause.
 */
public class ReflectException extends Exception {
	public ReflectException(Throwable cause) {
		super(cause);
	}
}

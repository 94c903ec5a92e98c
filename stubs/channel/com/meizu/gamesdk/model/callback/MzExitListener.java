// Stand-in for the channel SDK (not the real one): the exit listener.
package com.meizu.gamesdk.model.callback;

public interface MzExitListener {
	void callback(int code, String info);
}

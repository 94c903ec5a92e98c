// Stand-in for the channel SDK (not the real one): the login listener.
package com.meizu.gamesdk.model.callback;

import com.meizu.gamesdk.model.model.MzAccountInfo;

public interface MzLoginListener {
	void onLoginResult(int code, MzAccountInfo accountInfo, String message);
}

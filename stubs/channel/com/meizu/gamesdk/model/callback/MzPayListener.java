// Stand-in for the channel SDK (not the real one): the pay listener.
package com.meizu.gamesdk.model.callback;

import android.os.Bundle;

public interface MzPayListener {
	void onPayResult(int code, Bundle buyInfo, String message);
}

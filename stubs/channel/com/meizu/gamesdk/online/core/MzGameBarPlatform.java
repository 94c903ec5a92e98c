// Stand-in for the channel SDK (not the real one): the game bar only keeps its state.
package com.meizu.gamesdk.online.core;

import android.app.Activity;

public class MzGameBarPlatform {
	public final int position;
	public String state = "new";
	public boolean shown;

	public MzGameBarPlatform(Activity activity, int position) {
		this.position = position;
	}

	public void onActivityCreate() {
		state = "created";
	}

	public void onActivityResume() {
		state = "resumed";
	}

	public void onActivityPause() {
		state = "paused";
	}

	public void onActivityDestroy() {
		state = "destroyed";
		shown = false;
	}

	public void showGameBar() {
		shown = true;
	}
}

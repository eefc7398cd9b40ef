package com.mellelia.jackpot;

import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

/**
 * Hands the listener the device's ANDROID_ID, which stays the same when the game is reinstalled.
 */
public class ResemaraDetectionIdentiferRequest {

	private final Listener listener;

	public ResemaraDetectionIdentiferRequest(Listener aListener) {
		listener = aListener;
	}

	public void createResemaraDetectionId() {
		String id = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		listener.onResemaraDetectionIdCreated(id);
	}
}

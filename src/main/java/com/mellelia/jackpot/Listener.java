package com.mellelia.jackpot;

/**
 * Implemented by the Unity side to receive the re-roll detection id.
 */
public interface Listener {

	void onResemaraDetectionIdCreated(String resemaraDetectionId);
}

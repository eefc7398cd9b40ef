// Stand-in for Unity's launcher activity: Unity is the host and is not rebuilt here. A plain
// Activity that makes itself UnityPlayer.currentActivity, as Unity's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}

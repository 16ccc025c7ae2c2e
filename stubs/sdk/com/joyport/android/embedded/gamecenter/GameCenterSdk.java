// Stand-in for the Joyport embedded game centre SDK: the game centre is not available here, and
// entering it says so.
package com.joyport.android.embedded.gamecenter;

import android.content.Context;
import android.widget.Toast;

public class GameCenterSdk {

	private static final GameCenterSdk INSTANCE = new GameCenterSdk();

	public static GameCenterSdk getInstance() {
		return INSTANCE;
	}

	public void enterGameCenter(Context context, String title) {
		Toast.makeText(context, title + "暂不可用", Toast.LENGTH_SHORT).show();
	}
}

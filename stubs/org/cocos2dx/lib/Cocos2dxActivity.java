/*
 * Stand-in for the cocos2d-x engine's activity: the engine (its GL view and Lua runtime) is not
 * rebuilt here, so this is a plain Activity base that shows the game's name in place of the game.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(getApplicationInfo().loadLabel(getPackageManager()));
		setContentView(view);
	}
}

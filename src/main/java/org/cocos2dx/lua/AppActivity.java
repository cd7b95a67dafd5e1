package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's own activity, entered by InitActivity once the game's data is in place. It starts
 * the SDK and forwards its lifecycle to it.
 */
public class AppActivity extends Cocos2dxActivity {

	/** Where the game script's SDK requests go. */
	final AsynSdkReq sdkHandler = new PfHandlerImp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdkHandler.init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdkHandler.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdkHandler.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdkHandler.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdkHandler.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdkHandler.onStop();
	}

	@Override
	protected void onDestroy() {
		sdkHandler.onDestroy();
		super.onDestroy();
	}
}

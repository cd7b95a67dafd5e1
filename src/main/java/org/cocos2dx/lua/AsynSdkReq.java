package org.cocos2dx.lua;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between the game's script and the SDK: a request is {"cmd": n, "data": {...}}, and
 * each reply goes back to the script through the engine's Lua bridge.
 */
public abstract class AsynSdkReq {

	protected Activity curActivity;
	protected boolean isSdkInit = false;
	protected int mSdkCmd;

	public abstract void init(Activity activity);

	public abstract void doSdkReq(JSONObject jReq);

	/** Reads the request's command into mSdkCmd and returns its data; null when it has no command. */
	protected JSONObject parseReq(JSONObject jReq) {
		if (jReq == null || !jReq.has("cmd")) {
			return null;
		}
		try {
			mSdkCmd = jReq.getInt("cmd");
		} catch (JSONException e) {
			return null;
		}
		JSONObject data = jReq.optJSONObject("data");
		return data == null ? new JSONObject() : data;
	}

	/**
	 * Hands a reply to the script: the script's callback luaFunctionId gets
	 * {"ret": ret, "type": type, "code": code, "data": data}.
	 */
	protected void setRet(int ret, int type, int code, String data, int luaFunctionId) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("ret", ret);
			reply.put("type", type);
			reply.put("code", code);
			reply.put("data", data == null ? JSONObject.NULL : data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, reply.toString());
	}

	protected void onStart() {
	}

	protected void onRestart() {
	}

	protected void onPause() {
	}

	protected void onResume() {
	}

	protected void onStop() {
	}

	protected void onDestroy() {
	}
}

/*
 * Stand-in for the cocos2d-x engine's Lua bridge: there is no Lua runtime here, so the bridge
 * keeps the replies it is handed, in order, for the start command and the tests to read.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	private static final List<String> REPLIES = Collections.synchronizedList(new ArrayList<String>());

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		REPLIES.add(luaFunctionId + " " + value);
		return 0;
	}

	/** The replies so far, each as "luaFunctionId json". */
	public static List<String> replies() {
		return REPLIES;
	}
}

/*
 * Each call carries an action code and JSON, such as a formatCppData result.
 */
package com.cyverex.gameapi.util;

import org.json.JSONObject;

// The game's callback
public interface ActionListener {
	void callback(int action, JSONObject data);
}

/*
 * Receives commands from page JavaScript and turns the JSON argument into a map of its top-level
 * entries. It then hands that map to the handler registered under the command name. Handlers must
 * be added through the live map returned by getCommandMap before calls arrive.
 */
package com.galratix.android.js;

import android.webkit.JavascriptInterface;

import com.galratix.android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DmmJavascriptInterface {

	/**
	 * Keyed by command name; one handler per name, so a later put replaces an earlier one.
	 */
	private Map<String, DmmJavascriptInterfaceCommand> commandMap = new HashMap<String, DmmJavascriptInterfaceCommand>();
	
	@JavascriptInterface
	public void executeCommand(String command, String json) {
		DmmJavascriptInterfaceCommand comm = commandMap.get(command);
		Log.d("Command: " + command);
		Log.d("json: " + json);
		try {
    		// Null or unregistered command names are ignored without error. Malformed JSON is
    		// caught and printed, so no handler runs.
    		if (command != null && comm != null) {
    			Map<String, Object> params = new HashMap<String, Object>();
    			JSONObject jsonObj = new JSONObject(json);
    			for (Iterator<String> iterator = jsonObj.keys(); iterator.hasNext();) {
					String key = iterator.next();
					if (jsonObj.has(key)) {
						// Nested objects and arrays are passed on as JSON objects, not converted
						// maps.
						params.put(key, jsonObj.get(key));
					}
				}
    			comm.execute(command, params);
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	}
	
	/**
	 * コマンドマップを取得します。
	 * 
	 * @return コマンドマップ
	 */
	public Map<String, DmmJavascriptInterfaceCommand> getCommandMap() {
		return this.commandMap;
	}
	
}

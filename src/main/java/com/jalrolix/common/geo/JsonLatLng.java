/*
 * Fills longitude and latitude from a JSON object's "lng" and "lat" keys. On a JsonException the
 * stack trace is logged, and any field not yet read keeps its old value.
 */
package com.jalrolix.common.geo;

import com.jalrolix.data.json.core.JsonException;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.utils.DebugLog;

import java.io.Serializable;

public class JsonLatLng implements Serializable {
	public double longitude;
	public double latitude;
	
	public void parse(String json) {
		try {
			JsonMap jsObj = new JsonMap(json);
			longitude = jsObj.getDouble("lng");
			latitude = jsObj.getDouble("lat");
		} catch (JsonException jsEx) {
			DebugLog.logStackTrace(jsEx);
		}
	}
}

/*
 * Looks up a street address for a latitude/longitude pair off the UI thread using the Google
 * Geocoding web service. The background step downloads the JSON reply and publishes it as
 * progress, so parsing and the callback's setAddress run on the UI thread. onPreExecute and
 * onPostExecute switch the callback's loading flag on and off around the request. The address
 * passed to the constructor is the fallback when no street address is found.
 */
package com.jalrolix.function.map;

import android.os.AsyncTask;

import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.data.json.core.JsonException;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.sale.customer.AddressListener;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ReverseGeocodeTask extends AsyncTask<String, JsonMap, String>{
	
	/**
	 * Starts as the constructor's fallback and is overwritten by the first street_address match.
	 */
	private String address;
	
	private final GlobalBaseActivity activity;

	private final AddressListener callback;

	protected String doInBackground(String... params) {
		return reverseGeocode(params);
	}

	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected void onProgressUpdate(JsonMap... data) {
		applyResponse(data);
	}

	public ReverseGeocodeTask(AddressListener caller, GlobalBaseActivity activity,
			String address) {
		this.address = address;
		this.activity = activity;
		this.callback = caller;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.setAddressLoading(true);
		}
	}

	/**
	 * params[0] and params[1] are placed into latlng in that order, so callers pass latitude then
	 * longitude as strings.
	 */
	protected String reverseGeocode(String... params) {
		String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + params[0] + "," + params[1] + "&sensor=true";
		HttpGet httpGet = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		// Network or protocol errors are only logged; the builder then stays empty and nothing is
		// published, so setAddress is not called.
		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			BufferedReader buffer = new BufferedReader(reader);
			int b;
			while ((b = buffer.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (ClientProtocolException e) {
			DebugLog.logStackTrace(e);
		} catch (IOException e) {
			DebugLog.logStackTrace(e);
		}

		// Get result
		if (!StringUtils.isNullOrEmpty(stringBuilder.toString())) {
			JsonMap jObject = new JsonMap();
			try {
				// If parsing fails, the empty map created above is published instead.
				jObject = new JsonMap(stringBuilder.toString());
			} catch (JsonException e) {
				DebugLog.logStackTrace(e);
			}
			publishProgress(jObject);
		}
		return address;
	}

	@SuppressWarnings({ "unused", "unchecked" })
	protected void applyResponse(JsonMap... arg0) {
		int i = 0;
		super.onProgressUpdate(arg0);
		JsonMap jsonObject = arg0[0];
		try {
			if ("OK".equalsIgnoreCase(jsonObject.getString("status")
					.toString())) {
				JsonList results = jsonObject.getJsonList("results");
				// Takes the first result whose first type is street_address; without one, the
				// constructor value is passed on.
				do {
					JsonMap result = results.getJsonMap(i);
					JsonList typesArray = result
							.getJsonList("types");
					if ("street_address".equals(typesArray.getString(0))) {
						address = result
								.getString("formatted_address");
						// Jumping i to the end, together with the increment below, ends the loop
						// after the first match.
						i = results.length();
					}
					i++;
				} while (i < results.length());
				// Called whenever the status is OK, even with no match, in which case it receives
				// the fallback address.
				callback.setAddress(address);
			}
		} catch (JsonException e) {
			// Log error
			DebugLog.logStackTrace(e);
		}

	}

	protected void handleResult(String arg0) {
		super.onPostExecute(arg0);
		if (callback != null) {
			callback.setAddressLoading(false);
		}
	}
}

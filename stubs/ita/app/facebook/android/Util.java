// Stand-in for Facebook's SDK (a sign-in service, not rebuilt here): reads a Graph API answer.
package ita.app.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * Only an "error" object is checked here, unlike the real parser, which also handles other
	 * error formats.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		return json;
	}
}

// Stand-in helper (no class of the Amap SDKs): the map web API's reverse geocode, which the location and
// search stand-ins answer from as Amap's services would (base URL: system property map.api.base.url, as
// the app's ApiClientHolder).
package com.amap.api.services.core;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public final class MapWebApi {
    /** The regeocode object the map web API answers for the point, or null when the lookup fails (blocks). */
    public static JSONObject regeocode(double longitude, double latitude) {
        try {
            URL url = new URL(System.getProperty("map.api.base.url", "https://restapi.amap.com/") + "v3/geocode/regeo?location="
                    + longitude + "," + latitude);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            try (InputStream in = http.getInputStream(); Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                JSONObject answer = new JSONObject(text.hasNext() ? text.next() : "{}");
                if ("10000".equals(answer.optString("infocode"))) return answer.getJSONObject("regeocode");
            }
        } catch (Exception e) {
            // No answer: null.
        }
        return null;
    }
}

package de.solrodor.solrodor.helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reads the place lookup's JSON answers. A missing or unreadable answer gives an empty map or
 * null.
 */
public final class JsonTools {

    /** description -> reference of each prediction of an autocomplete answer. */
    public static HashMap<String, String> getPredictionReferenceMapFromAutocomplete(String json) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONArray predictions = new JSONObject(json).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                JSONObject prediction = predictions.getJSONObject(i);
                map.put(prediction.getString("description"), prediction.getString("reference"));
            }
        } catch (Exception e) {
            H.error("getPredictionReferenceMapFromAutocomplete: " + e);
        }
        return map;
    }

    /** "lat,lng" of a place details answer. */
    public static String getLatLngFromReference(String json) {
        try {
            JSONObject location = new JSONObject(json).getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
            return location.getDouble("lat") + "," + location.getDouble("lng");
        } catch (Exception e) {
            H.error("getLatLngFromReference: " + e);
            return null;
        }
    }

    /** The long name of the address component of type locality of a place details answer. */
    public static String getLocalityFromReference(String json) {
        try {
            JSONArray components = new JSONObject(json).getJSONObject("result").getJSONArray("address_components");
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                if (component.getJSONArray("types").toString().contains("\"locality\"")) {
                    return component.getString("long_name");
                }
            }
        } catch (Exception e) {
            H.error("getLocalityFromReference: " + e);
        }
        return null;
    }
}

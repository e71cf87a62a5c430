/*
 * Parses a JSON config from a stream once, at construction, and falls back to an empty object when
 * the stream is null or reading or parsing fails. Lookups walk slash-separated paths through
 * nested objects and return the leaf as a string. They return the default when the path ends in a
 * slash or a key is missing.
 */
package com.huawei.agconnect.config.a;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class f implements d_2 {
    private final JSONObject a;

    public f(InputStream configInputStream) {
        a = a(configInputStream);
    }

    private JSONObject a(InputStream inputStream) {
        if (inputStream != null) {
            try {
                return new JSONObject(j.a(inputStream, "UTF-8"));
            } catch (IOException | JSONException e) {
            }
        }
        return new JSONObject();
    }

    @Override
    public String a(String path, String defValue) {
        if (path.endsWith("/")) {
            return defValue;
        }
        String[] keys = path.split("/");
        try {
            JSONObject temp = a;
            // The loop starts at index 1, so the first segment is skipped: "/client/id" splits
            // into ["", "client", "id"] and reads client.id.
            for (int i = 1; i < keys.length; i++) {
                if (i == keys.length - 1) {
                    return temp.get(keys[i]).toString();
                }
                temp = temp.getJSONObject(keys[i]);
            }
        } catch (JSONException e) {
            String message = "JSONException when reading 'path': " + path;
        }
        return defValue;
    }

    @Override
    public String toString() {
        return "InputStreamReader{" + "config=" + a.toString().hashCode() + "}";
    }
}

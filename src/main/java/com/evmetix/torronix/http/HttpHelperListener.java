/*
 * Callbacks through which HttpHelper reports a parsed reply, an error, and transfer progress.
 */
package com.evmetix.torronix.http;

import org.json.JSONException;
import org.json.JSONObject;

public interface HttpHelperListener {
    void onResult(JSONObject jsonObject) throws JSONException;
    void onError(JSONObject jsonObject) throws JSONException;
    void onProcess(int bytesWritten, int totalSize);
}

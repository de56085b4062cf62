// Stand-in for the web service client library (ru.geo.webservice), which no registry serves:
// the JSON answer of a remote method, read into the type the caller asks for.
package ru.geo.webservice.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class WebServiceResult {

    private final String json;

    public WebServiceResult(String json) {
        this.json = json;
    }

    /**
     * The answer as a T; null when the method answered nothing.
     */
    public <T> T to(TypeToken<T> type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, type.getType());
    }
}

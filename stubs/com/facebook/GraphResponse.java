/*
 * Stand-in for the Facebook Android SDK's GraphResponse, which no registry here serves with the
 * Parse Facebook utilities. Only the members the project calls exist.
 */
package com.facebook;

import org.json.JSONObject;

/**
 * The answer to a Graph request.
 */
public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * The response body, or null when the request got no answer.
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}

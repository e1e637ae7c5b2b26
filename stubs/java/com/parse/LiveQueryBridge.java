/*
 * Stand-in helper for the unserved Parse LiveQuery client (com.parse.livequery): it lives in
 * package com.parse to reach the Parse SDK members that the client needs and that are not public
 * (server settings, a query's constraints, decoding a server object).
 */
package com.parse;

import org.json.JSONObject;

public final class LiveQueryBridge {

    private LiveQueryBridge() {
    }

    /** The server URL given to Parse.initialize; the LiveQuery server listens on the same host and port. */
    public static String serverUrl() {
        return ParsePlugins.get().configuration().server;
    }

    public static String applicationId() {
        return ParsePlugins.get().applicationId();
    }

    public static String clientKey() {
        return ParsePlugins.get().clientKey();
    }

    /** The query's "where" constraints in the REST form, with objects as pointers. */
    public static JSONObject where(ParseQuery<?> query) {
        return (JSONObject) PointerEncoder.get().encode(query.getBuilder().build().constraints());
    }

    /** Turns a server object (REST form) into a ParseObject, className being the default class. */
    public static <T extends ParseObject> T decode(JSONObject json, String className) {
        return ParseObject.fromJSON(json, className, ParseDecoder.get());
    }
}

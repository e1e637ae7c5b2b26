/*
 * Stand-in for the unserved Parse LiveQuery client (com.parse.livequery): listener of a client's
 * connection state. Called on the websocket's thread.
 */
package com.parse.livequery;

public interface ParseLiveQueryClientCallbacks {

    void onLiveQueryClientConnected(ParseLiveQueryClient client);

    void onLiveQueryClientDisconnected(ParseLiveQueryClient client, boolean userInitiated);

    void onLiveQueryError(ParseLiveQueryClient client, LiveQueryException reason);

    void onSocketError(ParseLiveQueryClient client, Throwable reason);
}

/*
 * Stand-in for the unserved Parse LiveQuery client (com.parse.livequery): a websocket client of
 * parse-server's LiveQuery server, over the OkHttp 3 that the Parse SDK brings. It connects to the
 * host of the Parse server URL, sends "connect" with the app's keys and the current user's session,
 * sends each subscription once connected and hands "create", "enter", "update", "leave" and
 * "delete" events to its SubscriptionHandling. Callbacks come on OkHttp's websocket thread.
 */
package com.parse.livequery;

import com.parse.LiveQueryBridge;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Subscriptions are kept in insertion order and numbered from 1 by nextRequestId. While no socket
 * is open, subscribe only records the subscription and opens the socket. When the server answers
 * "connected" on the current socket, every recorded subscription is sent in that order.
 * unsubscribe matches queries by object identity, not by equal constraints. Removing the last
 * subscription closes the socket with code 1000 and clears the socket reference, so a later
 * subscribe opens a fresh one. After a failure the socket is only forgotten, not reopened. Closes
 * and failures of a socket that is no longer current count as user-initiated. An event name that
 * Event.valueOf cannot map is reported to listeners as an unreadable message.
 */
public class ParseLiveQueryClient {

    public static class Factory {
        public static ParseLiveQueryClient getClient() {
            return new ParseLiveQueryClient(LiveQueryBridge.serverUrl());
        }
    }

    // No read timeout: the socket stays open while no event comes.
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS).build();

    private final String url;
    private final Map<Integer, SubscriptionHandling<?>> subscriptions = new LinkedHashMap<>();
    private final List<ParseLiveQueryClientCallbacks> listeners = new CopyOnWriteArrayList<>();
    private WebSocket socket;
    private boolean connected;
    private int nextRequestId = 1;

    private ParseLiveQueryClient(String url) {
        this.url = url;
    }

    public void registerListener(ParseLiveQueryClientCallbacks listener) {
        listeners.add(listener);
    }

    /** Opens the websocket unless it is open or opening. */
    public synchronized void connectIfNeeded() {
        if (socket != null) {
            return;
        }
        socket = HTTP_CLIENT.newWebSocket(new Request.Builder().url(url).build(), new SocketListener());
    }

    /** Subscribes now when connected; otherwise connects, and the subscription is sent once connected. */
    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        SubscriptionHandling<T> handling = new SubscriptionHandling<>(nextRequestId++, query);
        subscriptions.put(handling.requestId, handling);
        if (connected) {
            socket.send(subscribeMessage(handling));
        } else {
            connectIfNeeded();
        }
        return handling;
    }

    /** Ends the subscriptions made with this very query; the socket closes when none is left. */
    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        boolean removed = false;
        Iterator<SubscriptionHandling<?>> iterator = subscriptions.values().iterator();
        while (iterator.hasNext()) {
            SubscriptionHandling<?> handling = iterator.next();
            if (handling.query == query) {
                iterator.remove();
                removed = true;
                if (connected) {
                    socket.send(json("op", "unsubscribe", "requestId", handling.requestId).toString());
                }
            }
        }
        if (removed && subscriptions.isEmpty() && socket != null) {
            socket.close(1000, "no subscriptions");
            socket = null;
            connected = false;
        }
    }

    private String subscribeMessage(SubscriptionHandling<?> handling) {
        JSONObject query = json("className", handling.query.getClassName(), "where", handling.where);
        return json("op", "subscribe", "requestId", handling.requestId, "query", query).toString();
    }

    /** A JSONObject of key/value pairs; a null value leaves its key out. */
    private static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void onMessage(WebSocket webSocket, String text) throws JSONException {
        JSONObject message = new JSONObject(text);
        String op = message.optString("op");
        if ("connected".equals(op)) {
            synchronized (this) {
                if (webSocket != socket) {
                    return;
                }
                connected = true;
                for (SubscriptionHandling<?> handling : subscriptions.values()) {
                    webSocket.send(subscribeMessage(handling));
                }
            }
            for (ParseLiveQueryClientCallbacks listener : listeners) {
                listener.onLiveQueryClientConnected(this);
            }
        } else if ("error".equals(op)) {
            LiveQueryException error = new LiveQueryException(
                    message.optInt("code") + ": " + message.optString("error"), null);
            for (ParseLiveQueryClientCallbacks listener : listeners) {
                listener.onLiveQueryError(this, error);
            }
        } else if (message.has("object")) {
            SubscriptionHandling<?> handling;
            synchronized (this) {
                handling = subscriptions.get(message.optInt("requestId"));
            }
            if (handling != null) {
                handling.deliver(op, message.getJSONObject("object"));
            }
        }
    }

    /** Forgets the socket if it is the current one; returns true for a socket this client closed. */
    private synchronized boolean dropped(WebSocket webSocket) {
        if (webSocket != socket) {
            return true;
        }
        socket = null;
        connected = false;
        return false;
    }

    private class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ParseUser user = ParseUser.getCurrentUser();
            webSocket.send(json("op", "connect",
                    "applicationId", LiveQueryBridge.applicationId(),
                    "clientKey", LiveQueryBridge.clientKey(),
                    "sessionToken", user != null ? user.getSessionToken() : null).toString());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                ParseLiveQueryClient.this.onMessage(webSocket, text);
            } catch (JSONException | IllegalArgumentException e) {
                LiveQueryException error = new LiveQueryException("Unreadable message: " + text, e);
                for (ParseLiveQueryClientCallbacks listener : listeners) {
                    listener.onLiveQueryError(ParseLiveQueryClient.this, error);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            boolean userInitiated = dropped(webSocket);
            for (ParseLiveQueryClientCallbacks listener : listeners) {
                listener.onLiveQueryClientDisconnected(ParseLiveQueryClient.this, userInitiated);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (dropped(webSocket)) {
                return;
            }
            for (ParseLiveQueryClientCallbacks listener : listeners) {
                listener.onSocketError(ParseLiveQueryClient.this, t);
            }
        }
    }
}

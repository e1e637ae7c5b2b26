/*
 * Stand-in for the unserved Parse LiveQuery client (com.parse.livequery): one subscription of a
 * client, handing the server's events on it to the registered callbacks.
 */
package com.parse.livequery;

import com.parse.LiveQueryBridge;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    public interface HandleEventsCallback<T extends ParseObject> {
        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    final int requestId;
    final ParseQuery<T> query;
    /** The constraints, encoded when subscribing (later changes to the query are not sent). */
    final JSONObject where;
    private final List<HandleEventsCallback<T>> callbacks = new CopyOnWriteArrayList<>();

    SubscriptionHandling(int requestId, ParseQuery<T> query) {
        this.requestId = requestId;
        this.query = query;
        this.where = LiveQueryBridge.where(query);
    }

    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        callbacks.add(callback);
        return this;
    }

    /** op is the server's event name ("create", "update", ...), json the object it concerns. */
    void deliver(String op, JSONObject json) {
        Event event = Event.valueOf(op.toUpperCase(Locale.US));
        T object = LiveQueryBridge.decode(json, query.getClassName());
        for (HandleEventsCallback<T> callback : callbacks) {
            callback.onEvents(query, event, object);
        }
    }
}

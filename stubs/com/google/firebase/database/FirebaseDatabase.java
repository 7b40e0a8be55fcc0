/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no
 * public registry serves: a working replacement that keeps one tree per process in memory.
 * Values are String, Long, Double, Boolean and maps of them; events come later on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    /** The whole tree: null or a value, each map an unmodified TreeMap (writes copy the path). */
    private Object root;
    final List<Query.Registration> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean dispatchPosted;
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Stand-in only: a new client, as when the app starts again or on another device. The data
     * stays, as a server keeps it; the old client's listeners hear no more.
     */
    public static synchronized void reset() {
        FirebaseDatabase next = new FirebaseDatabase();
        next.root = instance == null ? null : instance.root;
        instance = next;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** Unique keys that sort in the order they were made. */
    String pushKey() {
        // Firebase's push keys are 20 characters of its own alphabet, time then random. Here a key
        // is a dash, 13 time digits and a 6-digit counter, such as -0000000000005000001 for time 5
        // and count 1.
        return String.format("-%013d%06d", System.currentTimeMillis(), ++pushCount);
    }

    Object get(List<String> path) {
        Object node = root;
        for (String name : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    void set(List<String> path, Object value) {
        root = with(root, path, 0, toTree(value));
        schedule();
    }

    /** Posts one delivery of whatever changed; listeners are never called inside a write. */
    void schedule() {
        // All writes made before the posted run are delivered as one change, so a listener sees
        // only the latest state, whereas Firebase raises events for each write.
        if (!dispatchPosted) {
            dispatchPosted = true;
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    dispatchPosted = false;
                    for (Query.Registration registration : new ArrayList<>(registrations)) {
                        if (registrations.contains(registration)) {
                            registration.deliver();
                        }
                    }
                }
            });
        }
    }

    /** A copy of node with value at path; a map left empty disappears. */
    private static Object with(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = with(map.get(path.get(depth)), path, depth + 1, value);
        if (child == null) {
            map.remove(path.get(depth));
        } else {
            map.put(path.get(depth), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Turns what setValue gets into the stored form; an object is stored as a map of its fields. */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        return toTree(GSON.fromJson(GSON.toJson(value), Map.class));
    }

    /** The stored form as getValue() gives it: maps become HashMaps. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            map.put(entry.getKey(), toJava(entry.getValue()));
        }
        return map;
    }

    /** Maps a node onto a class by field name. */
    static <T> T toClass(Object node, Class<T> type) {
        Object value = toJava(node);
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        return GSON.fromJson(GSON.toJsonTree(value), type);
    }
}

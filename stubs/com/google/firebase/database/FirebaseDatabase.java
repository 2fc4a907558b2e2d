/*
 * Stand-in for the Firebase Realtime Database client, which no package registry serves: a small
 * database kept in this process, with only the members the app calls. Values live in a tree of
 * maps; whole numbers are kept as Long, as the real database hands them back.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private final Map<String, Object> root = new TreeMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The value at path: a Long, a String, a copy of a branch, or null where nothing is stored. */
    @SuppressWarnings("unchecked")
    synchronized Object read(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node instanceof Map ? copy((Map<String, Object>) node) : node;
    }

    /** Stores value at path, making the branches on the way; null removes what is there. */
    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        String last = keys[keys.length - 1];
        if (value == null) {
            node.remove(last);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            node.put(last, ((Number) value).longValue());
        } else {
            node.put(last, value);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> branch) {
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : branch.entrySet()) {
            Object value = entry.getValue();
            copy.put(entry.getKey(), value instanceof Map ? copy((Map<String, Object>) value) : value);
        }
        return copy;
    }
}

/*
 * Stand-in for Firebase's Query (see FirebaseDatabase): a path with an order, by key unless
 * orderByChild or orderByValue says otherwise, and the listeners added through it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    private static final String BY_KEY = null, BY_VALUE = "";

    final FirebaseDatabase db;
    final List<String> path;
    /** null: by key; "": by value; else the name of the child to order by. */
    private final String orderBy;

    Query(FirebaseDatabase db, List<String> path, String orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByKey() {
        return new Query(db, path, BY_KEY);
    }

    public Query orderByValue() {
        return new Query(db, path, BY_VALUE);
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /** Every path of this tree is kept in memory, so it is always synced. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        add(new Registration(listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        add(new Registration(listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        add(new Registration(null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    private void add(Registration registration) {
        db.registrations.add(registration);
        db.schedule();
    }

    private void remove(Object listener) {
        for (Iterator<Registration> it = db.registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.query().path.equals(path) && (registration.value == listener || registration.child == listener)) {
                it.remove();
            }
        }
    }

    /** The keys of a node's children in this query's order: nulls, booleans, numbers, strings, maps; ties by key. */
    List<String> order(Object node) {
        final Map<String, Object> children = node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
        List<String> keys = new ArrayList<>(children.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = compareValues(sortValue(children.get(a)), sortValue(children.get(b)));
                // With orderByKey every sort value is null, so keys compare as plain strings and
                // "10" sorts before "9". Firebase puts keys that parse as 32-bit integers first,
                // in numeric order.
                return c != 0 ? c : a.compareTo(b);
            }
        });
        return keys;
    }

    private Object sortValue(Object child) {
        if (orderBy == null) {
            return null;
        }
        if (orderBy.isEmpty()) {
            return child;
        }
        // Only a direct child name is looked up; Firebase's orderByChild also takes a
        // slash-separated path to a deeper child.
        return child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null || a instanceof Map) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    /** One listener on this query, with what it was last told. */
    final class Registration {
        final ValueEventListener value;
        final ChildEventListener child;
        private final boolean once;
        private boolean started;
        private Object last;

        Registration(ValueEventListener value, ChildEventListener child, boolean once) {
            this.value = value;
            this.child = child;
            this.once = once;
        }

        Query query() {
            return Query.this;
        }

        void deliver() {
            Object now = db.get(path);
            if (started && Objects.equals(now, last)) {
                return;
            }
            Object before = last;
            started = true;
            last = now;
            if (value != null) {
                if (once) {
                    db.registrations.remove(this);
                }
                value.onDataChange(new DataSnapshot(Query.this, now));
                return;
            }
            Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.<String, Object>emptyMap();
            Map<String, Object> current = now instanceof Map ? (Map<String, Object>) now : Collections.<String, Object>emptyMap();
            DatabaseReference ref = getRef();
            // shown mirrors the list the listener holds, so each event's previous key is in it
            List<String> shown = order(before);
            for (String key : new ArrayList<>(shown)) {
                if (!current.containsKey(key)) {
                    shown.remove(key);
                    child.onChildRemoved(new DataSnapshot(ref.child(key), old.get(key)));
                }
            }
            List<String> keys = order(now);
            // Events here go key by key in the new order, with moved before changed for each key.
            // Firebase raises each kind as a group: all removed, then added, moved and changed.
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String previous = i == 0 ? null : keys.get(i - 1);
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), current.get(key));
                if (!old.containsKey(key)) {
                    shown.add(shown.indexOf(previous) + 1, key);
                    child.onChildAdded(snapshot, previous);
                } else if (!current.get(key).equals(old.get(key))) {
                    int at = shown.indexOf(key);
                    if (!Objects.equals(at == 0 ? null : shown.get(at - 1), previous)) {
                        shown.remove(at);
                        shown.add(shown.indexOf(previous) + 1, key);
                        child.onChildMoved(snapshot, previous);
                    }
                    child.onChildChanged(snapshot, previous);
                }
            }
        }
    }
}

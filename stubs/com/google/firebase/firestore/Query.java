/* Stand-in for Firestore's Query, with the members the app calls: whereEqualTo, orderBy, limit, get.
 * A query is evaluated on the in-memory store when get() is called; ordering follows Firestore's: values of
 * different kinds by kind (null, boolean, number, string, list, map), numbers numerically, strings
 * lexicographically; ties go by document id in the direction of the last orderBy; a document without an orderBy
 * field is left out. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs the query at once and hands back a completed task, where the Firestore client answers later
 * from the server or cache.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Map.Entry<String, Object>> equalTo;
    private final List<Map.Entry<String, Direction>> orderBy;
    private final long limit;

    Query(FirebaseFirestore firestore, String path, List<Map.Entry<String, Object>> equalTo,
          List<Map.Entry<String, Direction>> orderBy, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.equalTo = equalTo;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Map.Entry<String, Object>> filters = new ArrayList<>(equalTo);
        filters.add(new SimpleImmutableEntry<>(field, DocumentMapper.toValue(value)));
        return new Query(firestore, path, filters, orderBy, limit);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Map.Entry<String, Direction>> orders = new ArrayList<>(orderBy);
        orders.add(new SimpleImmutableEntry<>(field, direction));
        return new Query(firestore, path, equalTo, orders, limit);
    }

    /**
     * Takes any value, unlike Firestore, which rejects a limit below 1; here 0 gives no documents
     * and a negative limit makes get() throw.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, equalTo, orderBy, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : firestore.list(path))
            if (matches(document.data)) result.add(document);
        Direction last = Direction.ASCENDING;
        Comparator<QueryDocumentSnapshot> order = (a, b) -> 0;
        for (Map.Entry<String, Direction> entry : orderBy) {
            Comparator<QueryDocumentSnapshot> byField =
                    (a, b) -> compare(a.data.get(entry.getKey()), b.data.get(entry.getKey()));
            last = entry.getValue();
            order = order.thenComparing(last == Direction.ASCENDING ? byField : byField.reversed());
        }
        Comparator<QueryDocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::id);
        result.sort(order.thenComparing(last == Direction.ASCENDING ? byId : byId.reversed()));
        return Tasks.forResult(new QuerySnapshot(result.subList(0, (int) Math.min(result.size(), limit))));
    }

    private boolean matches(Map<String, Object> data) {
        for (Map.Entry<String, Direction> order : orderBy)
            if (!data.containsKey(order.getKey())) return false;
        for (Map.Entry<String, Object> filter : equalTo)
            if (!data.containsKey(filter.getKey()) || compare(data.get(filter.getKey()), filter.getValue()) != 0)
                return false;
        return true;
    }

    private static int kind(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        if (value instanceof List) return 4;
        return 5;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int kind = kind(a);
        if (kind != kind(b)) return Integer.compare(kind, kind(b));
        switch (kind) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                // NaN sorts after every number here, unlike Firestore, which sorts NaN before all
                // numbers.
                return a instanceof Long && b instanceof Long ? Long.compare((Long) a, (Long) b)
                        : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                // Compares UTF-16 code units, while Firestore orders strings by their UTF-8 bytes;
                // the two differ for characters beyond the Basic Multilingual Plane.
                return ((String) a).compareTo((String) b);
            case 4:
                List<Object> x = (List<Object>) a, y = (List<Object>) b;
                for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                    int c = compare(x.get(i), y.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(x.size(), y.size());
            case 5:
                return compare(entries((Map<String, Object>) a), entries((Map<String, Object>) b));
            default:
                return 0;
        }
    }

    /** A map as the list key1, value1, key2, value2 ... in key order, which orders maps as Firestore does. */
    private static List<Object> entries(Map<String, Object> map) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Object> entry : new TreeMap<>(map).entrySet()) {
            list.add(entry.getKey());
            list.add(entry.getValue());
        }
        return list;
    }
}

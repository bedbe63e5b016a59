/* Stand-in for Firestore's FirebaseFirestore: an in-memory document store (no server, no cache, no network) with
 * the members the app calls: getInstance, setFirestoreSettings, collection.
 *
 * Initial documents: when the system property `firestore.data` names a JSON file, the store starts with its
 * documents (read when the instance is first created); without it the store starts empty. The file is one JSON
 * object whose keys are document paths ("collection/docId" or "collection/docId/sub/docId2", a leading '/'
 * allowed) and whose values are the documents' fields:
 *   {"wallpapers/w1": {"id": "w1", "name": "Sea", "category": "Nature", "priority": 5, "url": "http://..."},
 *    "users/u1/favorite-ringtones/r1": {"id": "r1", "name": "Bell"}}
 * Whole numbers are stored as long, others as double; strings, booleans, nulls, arrays (lists) and objects (maps)
 * as they are. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Document path ("coll/doc/sub/doc2") to the document's fields. */
    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
        load();
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** Test hook: empties the store and loads the documents of the `firestore.data` file again. */
    public static synchronized void resetForTests() {
        getInstance().load();
    }

    /** The store is in memory: there are no settings to apply. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, path("", collectionPath, false));
    }

    private synchronized void load() {
        documents.clear();
        String file = System.getProperty("firestore.data");
        if (file == null) return;
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            Map<?, ?> data = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(reader, Map.class);
            for (Map.Entry<?, ?> entry : data.entrySet())
                write(path("", (String) entry.getKey(), true), DocumentMapper.toData(entry.getValue()));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the Firestore data file " + file, e);
        }
    }

    /** Joins a path relative to parent and checks it names a document (even segment count) or a collection. */
    static String path(String parent, String relative, boolean document) {
        if (relative.contains("//"))
            throw new IllegalArgumentException("Invalid path (" + relative + "). Paths must not contain // in them.");
        List<String> segments = new ArrayList<>();
        for (String segment : (parent + "/" + relative).split("/"))
            if (!segment.isEmpty()) segments.add(segment);
        if (segments.isEmpty() || (segments.size() % 2 == 0) != document)
            throw new IllegalArgumentException(
                    "Invalid " + (document ? "document" : "collection") + " path: " + relative);
        return String.join("/", segments);
    }

    synchronized DocumentSnapshot read(String documentPath) {
        return new DocumentSnapshot(documentPath, documents.get(documentPath));
    }

    /** Stores the fields (kept as they are, never changed afterwards), or deletes the document when null. */
    synchronized Task<Void> write(String documentPath, Map<String, Object> data) {
        if (data == null) documents.remove(documentPath);
        else documents.put(documentPath, data);
        return Tasks.forResult(null);
    }

    /** The documents directly in the collection, in no particular order. */
    synchronized List<QueryDocumentSnapshot> list(String collectionPath) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(collectionPath + "/") && key.indexOf('/', collectionPath.length() + 1) < 0)
                result.add(new QueryDocumentSnapshot(key, entry.getValue()));
        }
        return result;
    }
}

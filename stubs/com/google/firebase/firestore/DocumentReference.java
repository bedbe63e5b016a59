/* Stand-in for Firestore's DocumentReference, with the members the app calls: get, collection, set, delete;
 * each acts on the in-memory store at once and answers with a completed task. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        // Already done; Firestore's task completes after a server or cache read.
        return Tasks.forResult(firestore.read(path));
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.path(path, collectionPath, false));
    }

    /** Replaces the document with the fields of a Map or of an object's bean properties. */
    public Task<Void> set(Object data) {
        return firestore.write(path, DocumentMapper.toData(data));
    }

    public Task<Void> delete() {
        return firestore.write(path, null);
    }
}

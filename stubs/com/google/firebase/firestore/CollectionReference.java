/* Stand-in for Firestore's CollectionReference: a collection of the in-memory store, queried as a whole. */
package com.google.firebase.firestore;

import java.util.ArrayList;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new ArrayList<>(), new ArrayList<>(), Long.MAX_VALUE);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.path(path, documentPath, true));
    }
}

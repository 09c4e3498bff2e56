// Stand-in for Firebase Firestore's com.google.firebase.firestore.DocumentReference: one document
// of a collection in the local store of FirebaseFirestore.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, this.collectionPath + "/" + id + "/" + collectionPath);
    }

    /**
     * Writes the whole document. The app only reads documents; they are written by whoever feeds
     * the store (the server side in Firestore).
     */
    public void set(Map<String, Object> data) {
        firestore.write(collectionPath, id, data);
    }
}

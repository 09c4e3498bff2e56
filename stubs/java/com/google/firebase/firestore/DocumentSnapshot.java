// Stand-in for Firebase Firestore's com.google.firebase.firestore.DocumentSnapshot: a copy of one
// document's fields at the time of the snapshot.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public DocumentReference getReference() {
        return reference;
    }
}

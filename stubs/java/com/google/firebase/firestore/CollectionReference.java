// Stand-in for Firebase Firestore's com.google.firebase.firestore.CollectionReference: a
// collection path in the local store of FirebaseFirestore.
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    /** The listener hears the collection's documents now and after every write to it. */
    public void addSnapshotListener(EventListener<QuerySnapshot> listener) {
        firestore.listen(path, listener);
    }
}

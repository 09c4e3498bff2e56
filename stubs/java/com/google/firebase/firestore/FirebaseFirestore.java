// Stand-in for Firebase Firestore's com.google.firebase.firestore.FirebaseFirestore (Firestore is
// not served). Documents are kept locally in this process, per collection path; snapshot
// listeners hear the collection's documents at once and again after every write, on the main
// thread as in Firestore.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Map<String, LinkedHashMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final Map<String, List<EventListener<QuerySnapshot>>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized void listen(String collectionPath, EventListener<QuerySnapshot> listener) {
        List<EventListener<QuerySnapshot>> collectionListeners = listeners.get(collectionPath);
        if (collectionListeners == null) {
            collectionListeners = new ArrayList<>();
            listeners.put(collectionPath, collectionListeners);
        }
        collectionListeners.add(listener);
        List<DocumentChange> changes = new ArrayList<>();
        List<DocumentSnapshot> documents = documents(collectionPath);
        for (DocumentSnapshot document : documents)
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        deliver(listener, new QuerySnapshot(documents, changes));
    }

    synchronized void write(String collectionPath, String documentId, Map<String, Object> data) {
        LinkedHashMap<String, Map<String, Object>> collection = collections.get(collectionPath);
        if (collection == null) {
            collection = new LinkedHashMap<>();
            collections.put(collectionPath, collection);
        }
        DocumentChange.Type type = collection.containsKey(documentId) ? DocumentChange.Type.MODIFIED : DocumentChange.Type.ADDED;
        collection.put(documentId, new HashMap<>(data));
        List<EventListener<QuerySnapshot>> collectionListeners = listeners.get(collectionPath);
        if (collectionListeners == null)
            return;
        List<DocumentSnapshot> documents = documents(collectionPath);
        DocumentSnapshot changed = null;
        for (DocumentSnapshot document : documents) {
            if (document.getReference().id.equals(documentId))
                changed = document;
        }
        List<DocumentChange> changes = new ArrayList<>();
        changes.add(new DocumentChange(type, changed));
        for (EventListener<QuerySnapshot> listener : collectionListeners)
            deliver(listener, new QuerySnapshot(documents, changes));
    }

    private List<DocumentSnapshot> documents(String collectionPath) {
        List<DocumentSnapshot> documents = new ArrayList<>();
        LinkedHashMap<String, Map<String, Object>> collection = collections.get(collectionPath);
        if (collection != null) {
            for (Map.Entry<String, Map<String, Object>> entry : collection.entrySet()) {
                DocumentReference reference = new DocumentReference(this, collectionPath, entry.getKey());
                documents.add(new DocumentSnapshot(reference, new HashMap<>(entry.getValue())));
            }
        }
        return documents;
    }

    private void deliver(EventListener<QuerySnapshot> listener, QuerySnapshot snapshot) {
        mainHandler.post(() -> listener.onEvent(snapshot, null));
    }
}

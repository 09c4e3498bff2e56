// Stand-in for Firebase Firestore's com.google.firebase.firestore.FirebaseFirestoreException, the
// error a snapshot listener may receive. The local store raises none.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}

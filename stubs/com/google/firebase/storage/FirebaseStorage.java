// Stand-in for firebase-storage's FirebaseStorage (not served): objects are written as files
// under java.io.tmpdir/firebase-storage, and this process remembers which file holds each path.
package com.google.firebase.storage;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    private static final FirebaseStorage instancia = new FirebaseStorage();

    final Map<String, File> objetos = new ConcurrentHashMap<>();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instancia;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}

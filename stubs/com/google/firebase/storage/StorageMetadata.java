// Stand-in for firebase-storage's StorageMetadata (not served): the metadata of a stored object,
// of which callers read only its reference.
package com.google.firebase.storage;

public class StorageMetadata {
    private final StorageReference referencia;

    StorageMetadata(StorageReference referencia) {
        this.referencia = referencia;
    }

    public StorageReference getReference() {
        return referencia;
    }
}

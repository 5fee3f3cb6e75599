// Stand-in for firebase-storage's StorageReference (not served): putBytes stores the bytes in a new
// file for the path (so each upload gets its own download URL) and getDownloadUrl gives that
// file's file: URI, which Glide loads.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unlike firebase-storage, which uploads to a Cloud Storage bucket and finishes later, putBytes
 * here writes a local temp file and completes its task before returning. getDownloadUrl gives a
 * file: URI, and only for paths uploaded in this process; any other path fails with
 * FileNotFoundException rather than the library's StorageException.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String ruta;

    StorageReference(FirebaseStorage storage, String ruta) {
        this.storage = storage;
        this.ruta = ruta;
    }

    public StorageReference child(String pathString) {
        StringBuilder hijo = new StringBuilder(ruta);
        for (String parte : pathString.split("/")) {
            if (!parte.isEmpty()) {
                hijo.append(hijo.length() > 0 ? "/" : "").append(parte);
            }
        }
        return new StorageReference(storage, hijo.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> subida = new TaskCompletionSource<>();
        if (ruta.isEmpty()) {
            subida.setException(new IllegalArgumentException("Cannot upload to the root of the bucket."));
            return new UploadTask(subida.getTask());
        }
        try {
            File carpeta = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
            if (!carpeta.isDirectory() && !carpeta.mkdirs()) {
                throw new IOException("Cannot create " + carpeta);
            }
            File archivo = File.createTempFile(ruta.replace('/', '_') + "-", null, carpeta);
            OutputStream salida = new FileOutputStream(archivo);
            try {
                salida.write(bytes);
            } finally {
                salida.close();
            }
            storage.objetos.put(ruta, archivo);
            subida.setResult(new UploadTask.TaskSnapshot(this));
        } catch (IOException e) {
            subida.setException(e);
        }
        return new UploadTask(subida.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        File archivo = storage.objetos.get(ruta);
        if (archivo == null || !archivo.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + ruta));
        }
        return Tasks.forResult(Uri.fromFile(archivo));
    }
}

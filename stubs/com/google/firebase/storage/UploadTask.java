// Stand-in for firebase-storage's UploadTask (not served): a play-services-tasks Task of the
// upload's snapshot; it hands every call to the Task that StorageReference.putBytes completes.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Unlike firebase-storage's UploadTask, a StorageTask that reports progress and can be paused,
 * resumed or cancelled, this only passes the listener and result methods shown here to the wrapped
 * Task. Its snapshot offers just getMetadata and getStorage, with no byte counts, and that
 * metadata holds only the reference.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {
        private final StorageReference referencia;

        TaskSnapshot(StorageReference referencia) {
            this.referencia = referencia;
        }

        public StorageMetadata getMetadata() {
            return new StorageMetadata(referencia);
        }

        public StorageReference getStorage() {
            return referencia;
        }
    }

    private final Task<TaskSnapshot> tarea;

    UploadTask(Task<TaskSnapshot> tarea) {
        this.tarea = tarea;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        tarea.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        tarea.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        tarea.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        tarea.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        tarea.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        tarea.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return tarea.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return tarea.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return tarea.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return tarea.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return tarea.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return tarea.isSuccessful();
    }
}

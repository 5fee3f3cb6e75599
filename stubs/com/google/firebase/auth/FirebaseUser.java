// Stand-in for firebase-auth's FirebaseUser (not served): an account of the in-process sign-in
// service of FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    final String email;
    final String clave;

    FirebaseUser(String uid, String email, String clave) {
        this.uid = uid;
        this.email = email;
        this.clave = clave;
    }

    public String getUid() {
        return uid;
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!FirebaseAuth.getInstance().existe(this)) {
            return Tasks.forException(new Exception("The user account has been deleted."));
        }
        if (!email.equals(credential.email) || !clave.equals(credential.password)) {
            return Tasks.forException(new Exception("The supplied credentials do not correspond to this user."));
        }
        return Tasks.forResult(null);
    }

    /**
     * This stub never asks for a recent sign-in. Firebase fails a delete after an old login until
     * reauthenticate succeeds.
     */
    public Task<Void> delete() {
        if (!FirebaseAuth.getInstance().borrar(this)) {
            return Tasks.forException(new Exception("The user account has been deleted."));
        }
        return Tasks.forResult(null);
    }
}

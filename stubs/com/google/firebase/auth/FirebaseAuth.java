// Stand-in for firebase-auth's FirebaseAuth (not served): a sign-in service kept in this process.
// Accounts (e-mail, password, uid) live until the process ends; results arrive through
// play-services-tasks Tasks, whose listeners run on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth instancia = new FirebaseAuth();
    private static final SecureRandom azar = new SecureRandom();

    private final Map<String, FirebaseUser> cuentas = new HashMap<>();
    private final List<AuthStateListener> escuchas = new ArrayList<>();
    private FirebaseUser usuarioActual;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instancia;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return usuarioActual;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String correo = normalizar(email);
        FirebaseUser usuario;
        synchronized (this) {
            if (!correo.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return Tasks.forException(new Exception("The email address is badly formatted."));
            }
            if (password == null || password.length() < 6) {
                return Tasks.forException(new Exception("The password must be 6 characters long or more."));
            }
            if (cuentas.containsKey(correo)) {
                return Tasks.forException(new Exception("The email address is already in use by another account."));
            }
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                uid.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(azar.nextInt(62)));
            }
            usuario = new FirebaseUser(uid.toString(), correo, password);
            cuentas.put(correo, usuario);
        }
        // A new account is signed in at once, as with the real service.
        cambiarUsuario(usuario);
        // The Task is already complete and the signed-in user already switched when this returns.
        // Firebase completes the Task later, after the server answers.
        return Tasks.<AuthResult>forResult(new AuthResult() { });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser usuario;
        synchronized (this) {
            usuario = cuentas.get(normalizar(email));
        }
        if (usuario == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        // The password is compared in plain text in this process rather than checked by the
        // Firebase server.
        if (!usuario.clave.equals(password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        cambiarUsuario(usuario);
        return Tasks.<AuthResult>forResult(new AuthResult() { });
    }

    public void signOut() {
        if (getCurrentUser() != null) {
            cambiarUsuario(null);
        }
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        synchronized (this) {
            escuchas.add(listener);
        }
        avisar(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        escuchas.remove(listener);
    }

    /**
     * A null e-mail becomes an empty address, so it fails through the returned Task. Firebase
     * instead throws IllegalArgumentException at the call when the e-mail or password is null or
     * empty.
     */
    static String normalizar(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    synchronized boolean existe(FirebaseUser usuario) {
        return cuentas.get(usuario.email) == usuario;
    }

    boolean borrar(FirebaseUser usuario) {
        synchronized (this) {
            if (cuentas.get(usuario.email) != usuario) {
                return false;
            }
            cuentas.remove(usuario.email);
        }
        // Deleting the signed-in account signs it out.
        if (getCurrentUser() == usuario) {
            cambiarUsuario(null);
        }
        return true;
    }

    private void cambiarUsuario(FirebaseUser usuario) {
        List<AuthStateListener> copia;
        synchronized (this) {
            usuarioActual = usuario;
            copia = new ArrayList<>(escuchas);
        }
        for (AuthStateListener listener : copia) {
            avisar(listener);
        }
    }

    // Listeners are called at once when already on the main thread, otherwise posted to it.
    private void avisar(final AuthStateListener listener) {
        Runnable aviso = new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseAuth.this) {
                    if (!escuchas.contains(listener)) {
                        return;
                    }
                }
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            aviso.run();
        } else {
            new Handler(Looper.getMainLooper()).post(aviso);
        }
    }
}

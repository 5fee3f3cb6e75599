// Stand-in for firebase-auth's EmailAuthProvider (not served): builds e-mail/password credentials.
package com.google.firebase.auth;

public class EmailAuthProvider {
    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(FirebaseAuth.normalizar(email), password);
    }
}

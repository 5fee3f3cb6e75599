// Stand-in for firebase-auth's AuthCredential (not served): an e-mail and password pair that
// FirebaseUser.reauthenticate checks.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}

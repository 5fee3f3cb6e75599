// Stand-in for firebase-auth's AuthResult (not served): the result type of the sign-in Tasks;
// callers read nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}

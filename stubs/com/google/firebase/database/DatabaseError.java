// Stand-in for firebase-database's DatabaseError (not served): the in-process tree never cancels a
// listener, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}

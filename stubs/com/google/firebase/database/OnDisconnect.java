// Stand-in for firebase-database's OnDisconnect (not served). The tree lives in this process, so
// the client cannot lose its connection to it while it exists: the removal is accepted, and it
// happens when the process (and with it the tree) ends.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    OnDisconnect() {
    }

    public Task<Void> removeValue() {
        return Tasks.forResult(null);
    }
}

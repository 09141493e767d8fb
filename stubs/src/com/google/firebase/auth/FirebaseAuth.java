// Stand-in for firebase-auth (com.google.firebase:firebase-auth), not served by any reachable registry: a local anonymous sign-in, only what Fenbedex calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser mUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Signs in as one anonymous user, made here with a random uid and kept for the process's life. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (mUser == null) mUser = new FirebaseUser(UUID.randomUUID().toString());
        FirebaseUser user = mUser;
        return Tasks.forResult(() -> user);
    }
}

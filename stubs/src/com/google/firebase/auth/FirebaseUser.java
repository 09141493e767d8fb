// Stand-in for firebase-auth (com.google.firebase:firebase-auth), not served by any reachable registry: a local anonymous sign-in, only what Fenbedex calls.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String mUid;

    FirebaseUser(String uid) { mUid = uid; }

    public String getUid() { return mUid; }
}

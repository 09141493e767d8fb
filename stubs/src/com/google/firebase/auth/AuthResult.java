// Stand-in for firebase-auth (com.google.firebase:firebase-auth), not served by any reachable registry: a local anonymous sign-in, only what Fenbedex calls.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}

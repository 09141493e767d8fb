// Stand-in for play-services-fitness (com.google.android.gms:play-services-fitness), not served by any reachable registry: only what Fenbedex calls; no Fit here, so reads find no data.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {
    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) { return new HistoryClient(); }
}

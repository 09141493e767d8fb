// Stand-in for play-services-fitness (com.google.android.gms:play-services-fitness), not served by any reachable registry: only what Fenbedex calls; no Fit here, so reads find no data.
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

/** The Fit access asked for at sign-in: one OAuth scope per data type and access. */
public class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final List<Scope> mScopes;

    private FitnessOptions(List<Scope> scopes) { mScopes = scopes; }

    public static Builder builder() { return new Builder(); }

    @Override
    public int getExtensionType() { return FITNESS; }

    @Override
    public Bundle toBundle() { return new Bundle(); }

    @Override
    public List<Scope> getImpliedScopes() { return new ArrayList<>(mScopes); }

    public static final class Builder {
        private final List<Scope> mScopes = new ArrayList<>();

        public Builder addDataType(DataType dataType, int access) {
            Scope scope = new Scope(dataType.getScopeBase() + (access == ACCESS_WRITE ? ".write" : ".read"));
            if (!mScopes.contains(scope)) mScopes.add(scope);
            return this;
        }

        public FitnessOptions build() { return new FitnessOptions(mScopes); }
    }
}

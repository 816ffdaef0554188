package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

/** Stand-in for a Firebase user: the one local user, anonymous or signed in with a provider. */
public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String provider;

    FirebaseUser(FirebaseAuth auth, String uid, String provider) {
        this.auth = auth;
        this.uid = uid;
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return provider == null;
    }

    /** Provider ids of the account; an anonymous user has none. */
    public List<String> getProviders() {
        return provider == null ? Collections.<String>emptyList() : Collections.singletonList(provider);
    }

    /** The local user's address needs no mail round trip: it counts as verified. */
    public boolean isEmailVerified() {
        return provider != null;
    }

    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return provider == null ? null : "user@localhost";
    }

    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }

    /** Deletes the account: nobody is signed in, and the next sign-in makes a new uid. */
    public Task<Void> delete() {
        auth.deleteUser();
        return Tasks.forResult(null);
    }
}

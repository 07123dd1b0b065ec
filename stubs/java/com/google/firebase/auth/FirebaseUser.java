// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth), compiled into the app
// because the real library needs Google's servers. getIdToken hands out "idtoken-<uid>", the
// token the web-service replacement (stubs/host) knows.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The device account carries no name of its own, so the part of the e-mail before '@' is
     * used; null without an e-mail.
     */
    public String getDisplayName() {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    /**
     * Every call, forced or not, hands out the same token for this user.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("idtoken-" + uid));
    }
}

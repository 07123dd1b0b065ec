// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), compiled into the app
// because the real library needs Google's servers. A user signs in with the device account
// that the host or a test sets through setDeviceAccount; the signed-in user's ID token is
// "idtoken-<uid>", which the web-service replacement (stubs/host) maps to its seeded user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private static volatile String deviceUid;
    private static volatile String deviceEmail;

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * The account this device offers at sign-in. A null uid means the device has none, and
     * signInWithDeviceAccount fails.
     */
    public static void setDeviceAccount(String uid, String email) {
        deviceUid = uid;
        deviceEmail = email;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInWithDeviceAccount() {
        String uid = deviceUid;
        if (uid == null) {
            return Tasks.forException(new Exception("No account on this device"));
        }
        currentUser = new FirebaseUser(uid, deviceEmail);
        return Tasks.forResult(currentUser);
    }

    public void signOut() {
        currentUser = null;
    }
}

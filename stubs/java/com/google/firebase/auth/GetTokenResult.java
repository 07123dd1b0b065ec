// Stand-in for Firebase Auth's GetTokenResult (com.google.firebase.auth), compiled into the app
// because the real library needs Google's servers. Holds the "idtoken-<uid>" token of a user.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

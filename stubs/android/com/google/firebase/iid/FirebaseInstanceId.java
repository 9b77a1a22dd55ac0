package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (the push service needs a Firebase project and Google's
 * servers): hands out one token for this install.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}

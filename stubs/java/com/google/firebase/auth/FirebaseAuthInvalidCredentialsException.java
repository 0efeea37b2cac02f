// Stand-in for Firebase Auth (not served here): the failure of a sign-in whose SMS code does not
// match the code sent for its verification id, or of a verification for a malformed phone number.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode + ": " + message);
    }
}

// Stand-in for Firebase Auth (not served here): a user signed in with a phone number. The uid is
// derived from the number, so the same number always gives the same uid; every getIdToken call
// issues a new token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

public class FirebaseUser {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String uid;

    FirebaseUser(String phoneNumber) {
        this.uid = UUID.nameUUIDFromBytes(("phone:" + phoneNumber).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        StringBuilder token = new StringBuilder("standin.").append(uid).append('.');
        for (int i = 0; i < 32; i++) {
            token.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return Tasks.forResult(new GetTokenResult(token.toString()));
    }
}

package com.solraria.kaas.library.usecase;

import android.util.Base64;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.push.PushController;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

/**
 * Builds the session request token the app's backend turns into a session response: version
 * {@code 1}, a {@code $}, then the base64 of a JSON object holding the client device public key
 * ({@code publicKey}, base64 DER), the push token ({@code pushToken}, null without push), whether
 * the user must authenticate ({@code userAuthentication}) and, when so, the public key of the key
 * that needs the user's authentication ({@code userAuthenticationPublicKey}, else null).
 */
public class CreateSessionRequestToken extends UseCase<SessionRequest, Boolean> {
    private final PushController pushController;
    private final SecurityController securityController;

    @Inject
    public CreateSessionRequestToken(JobExecutor executor, KaasInstance kaasInstance, PushController pushController,
                                     SecurityController securityController) {
        super(executor);
        this.pushController = pushController;
        this.securityController = securityController;
    }

    /**
     * @param generatePopKey true to present the key that needs the user's authentication
     */
    @Override
    public final Single<SessionRequest> buildSingle(Boolean generatePopKey) {
        final boolean userAuthentication = Boolean.TRUE.equals(generatePopKey);
        // The device keys are provisioned first (bound to the screen lock when the user must
        // authenticate); the client device key is the one usable without user authentication.
        return securityController.initProvider(userAuthentication)
                .flatMap(initResult -> securityController.getPublicKey(true))
                .flatMap(publicKey -> userAuthentication
                        ? securityController.getPublicKey(false).map(userKey -> token(publicKey, userKey))
                        : Single.just(token(publicKey, null)));
    }

    private SessionRequest token(String publicKey, String userAuthenticationPublicKey) {
        JsonObject json = new JsonObject();
        json.addProperty("publicKey", publicKey);
        json.addProperty("pushToken", pushController.getPushToken());
        json.addProperty("userAuthentication", userAuthenticationPublicKey != null);
        json.addProperty("userAuthenticationPublicKey", userAuthenticationPublicKey);
        return new SessionRequest("1$" + Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    @Override
    protected final String getName() {
        return "CreateSessionRequestToken";
    }
}

/*
 * Opens the SDK session from a backend-issued token. buildSingle returns SUCCESSFUL at once if the
 * session-open flag is already set. Otherwise it parses the token inside Single.create and passes
 * the pair of result code and parsed JSON to configureSession. configureSession stores the
 * credentials, base URL and backend public key, sets up RestApi and finally sets the session-open
 * flag. Token problems are emitted as result codes, not as errors, so only unexpected exceptions
 * reach the error path.
 */
package com.solraria.kaas.library.usecase;

import android.util.Base64;
import android.util.Pair;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.internal.session.SessionResponseTokenJson;
import com.solraria.kaas.library.preferences.SensitivePreferences;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import javax.inject.Inject;

public class OpenSession extends UseCase<OpenSessionResult, OpenSession.SessionTokenParams> {

    /**
     * Wraps the raw token so that toString, which UseCase logging calls on params, never exposes
     * it.
     */
    public static final class SessionTokenParams {
        private final String sessionResponseToken;

        private SessionTokenParams(String sessionResponseToken) {
            this.sessionResponseToken = sessionResponseToken;
        }

        public static SessionTokenParams of(String sessionResponseToken) {
            return new SessionTokenParams(sessionResponseToken);
        }

        // The token carries the backend credentials, so it is never printed
        @Override
        public String toString() {
            return "Params{" +
                    "sessionResponseToken='<redacted>'" +
                    '}';
        }
    }

    private final KaasPreferences sessionState;
    private final SensitivePreferences credentialStore;
    private final RestApi restApi;

    @Inject
    public OpenSession(JobExecutor executor, KaasInstance kaasInstance, KaasPreferences sessionState, SensitivePreferences credentialStore, RestApi restApi) {
        super(executor);
        this.sessionState = sessionState;
        this.credentialStore = credentialStore;
        this.restApi = restApi;
    }

    @Override
    protected String getName() {
        return "OpenSession";
    }

    @Override
    protected final Single<OpenSessionResult> buildSingle(SessionTokenParams params) {
        // A second call leaves the stored configuration untouched, even if the new token points to
        // a different backend.
        if (sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            Plop.w("Session already open, nothing to do here!");
            return Single.just(OpenSessionResult.SUCCESSFUL);
        }
        // Running parseToken inside Single.create delays parsing until subscribe, which happens on
        // the executor. An exception it throws, for example from Base64 decoding, becomes an error
        // on the Single.
        return Single.create((SingleEmitter<Pair<OpenSessionResult, SessionResponseTokenJson>> emitter) ->
                parseToken(params, emitter))
                .flatMap(this::configureSession);
    }

    /**
     * Sync function that parses the token, validates it and does decoding
     *
     * @param params  used to parse the session token
     * @param emitter emitter of session token
     */
    private static void parseToken(SessionTokenParams params, SingleEmitter<Pair<OpenSessionResult, SessionResponseTokenJson>> emitter) throws Exception {
        // For example, "1$abc" splits into "1" and "abc". The version check comes before the
        // length check, so a token without "$", such as "abc", gives UNKNOWN_ERROR. Only the bare
        // token "1" reaches INVALID_SESSION_RESPONSE_TOKEN through the length check.
        String[] parts = params.sessionResponseToken.split("\\$"); // version $ base64-encoded JSON
        String supportedVersion = "1";
        String encodedVersion = parts[0];
        if (!supportedVersion.equals(encodedVersion)) {
            Plop.e("Unsupported SessionResponseToken version! Check that you are using latest SDK version!");
            // Failures are emitted through onSuccess with a null token, and configureSession
            // passes them through as they are.
            emitter.onSuccess(new Pair<>(OpenSessionResult.UNKNOWN_ERROR, null));
            return;
        }
        if (parts.length < 2) {
            Plop.e("Invalid SessionResponseToken! Please provide SessionResponseToken from the backend.");
            emitter.onSuccess(new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, null));
            return;
        }
        String base64URLEncodedJsonParts = parts[1];
        byte[] decodedBytes = Base64.decode(base64URLEncodedJsonParts, Base64.DEFAULT);
        // The bytes are turned into text with the platform default charset.
        String decodedString = new String(decodedBytes);
        Gson gson = new Gson();
        SessionResponseTokenJson sessionResponseTokenJson;
        try {
            sessionResponseTokenJson = gson.fromJson(decodedString, SessionResponseTokenJson.class);
            // Gson gives null for input that holds no JSON value, and clearTextMessage is required
            // because configureSession reads its url and keys.
            if (sessionResponseTokenJson == null || sessionResponseTokenJson.clearTextMessage == null) {
                Plop.e("Invalid SessionResponseToken! Please provide SessionResponseToken from the backend.");
                emitter.onSuccess(new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, null));
                return;
            }
        } catch (JsonSyntaxException e) {
            Plop.e(e, "Could not parse the SessionResponseToken!");
            emitter.onSuccess(new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, null));
            return;
        }
        emitter.onSuccess(new Pair<>(OpenSessionResult.SUCCESSFUL, sessionResponseTokenJson));
    }

    /**
     * Method that stores configuration
     *
     * @param openSessionResultSessionResponseTokenJsonPair Pair of status and parsed session token
     * @return result of opening session
     * @throws Exception
     */
    private SingleSource<OpenSessionResult> configureSession(Pair<OpenSessionResult, SessionResponseTokenJson> openSessionResultSessionResponseTokenJsonPair) throws Exception {
        OpenSessionResult errorOrSuccess = openSessionResultSessionResponseTokenJsonPair.first;
        // The right-hand value is null on every non-successful pair, so this return must come
        // before it is used.
        if (!errorOrSuccess.isSuccessful()) {
            return Single.just(errorOrSuccess);
        }
        SessionResponseTokenJson sessionResponseTokenJson = openSessionResultSessionResponseTokenJsonPair.second;
        // This repeats the check from parseToken, so a pair built without that check cannot cause
        // a null dereference below.
        if (sessionResponseTokenJson.clearTextMessage == null) {
            return Single.just(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN);
        }
        final String secureHttpProtocol = "https://";
        String hostname = String.format("%s%s", secureHttpProtocol, sessionResponseTokenJson.clearTextMessage.url);
        // Keys go to SensitivePreferences, while the base URL and public key go to the general
        // KaasPreferences.
        credentialStore.putString(SensitivePreferences.Key.API_KEY, sessionResponseTokenJson.clearTextMessage.apiKey);
        credentialStore.putString(SensitivePreferences.Key.SECRET_KEY, sessionResponseTokenJson.clearTextMessage.secretKey);
        restApi.setAuthentication(sessionResponseTokenJson.clearTextMessage.apiKey, sessionResponseTokenJson.clearTextMessage.secretKey);
        sessionState.putString(KaasPreferences.Key.BASE_URL, hostname);
        restApi.baseUrl(hostname);
        Plop.d("SDK session configured with backend: %s", hostname);
        sessionState.putString(KaasPreferences.Key.MIDDLEWARE_PUBLIC, sessionResponseTokenJson.backendPublicKey);
        // The flag is written last, so if any earlier step throws, the session stays closed and a
        // later call parses the token again.
        sessionState.putBoolean(KaasPreferences.Key.SESSION_OPEN, true);
        return Single.just(OpenSessionResult.SUCCESSFUL);
    }
}

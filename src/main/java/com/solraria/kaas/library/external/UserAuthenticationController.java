package com.solraria.kaas.library.external;

import io.reactivex.Flowable;

/**
 * Implemented by the app when the device key needs the user's authentication: the SDK asks for it
 * and waits for the answer (true when the user authenticated).
 */
public interface UserAuthenticationController {

    Flowable<Boolean> requestUserAuthentication();

    void requestCancelAuthentication();
}

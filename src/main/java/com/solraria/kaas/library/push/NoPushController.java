package com.solraria.kaas.library.push;

/**
 * Default when the app gives no push system: there is no push token.
 */
public class NoPushController implements PushController {

    public NoPushController() {
    }

    @Override
    public String getPushToken() {
        return null;
    }
}

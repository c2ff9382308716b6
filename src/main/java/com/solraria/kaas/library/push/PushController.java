package com.solraria.kaas.library.push;

/**
 * The app's push system, given with KAAS.Config#enablePushNotification.
 */
public interface PushController {

    /**
     * @return the current push token of this device, or null if there is none.
     */
    String getPushToken();
}

package com.solraria.kaas.library.push;

/**
 * A notification received from the push system, passed to KAAS#onNotificationReceive.
 */
public class PushMessage {

    public PushMessage() {
    }
}

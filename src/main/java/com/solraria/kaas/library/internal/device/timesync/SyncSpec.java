/*
 * Connectivity-check spec that counts a probe as passing only when the response code is HTTP 200.
 * Any other code, including other 2xx codes or redirects, fails the check.
 */
package com.solraria.kaas.library.internal.device.timesync;

import com.solraria.kaas.core.repository.net.internet.InternetConnectionChecker;

import java.net.HttpURLConnection;

/**
 * Time sync network response specification.
 */
final class SyncSpec extends InternetConnectionChecker.Spec {

    SyncSpec(String url, int timeout) {
        super(url, timeout);
    }


    @Override
    public boolean checkResponse(int responseCode) {
        if (responseCode == HttpURLConnection.HTTP_OK) {
            return true;
        }
        return false;
    }
}

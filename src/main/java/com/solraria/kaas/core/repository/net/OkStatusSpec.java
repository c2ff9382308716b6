/*
 * Connectivity-check spec that counts the probed server as reachable only when it answers with
 * HTTP 200 OK, using the given URL and timeout.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.net.internet.InternetConnectionChecker;

import java.net.HttpURLConnection;

final class OkStatusSpec extends InternetConnectionChecker.Spec {

    OkStatusSpec(String url, int timeoutMillis) {
        super(url, timeoutMillis);
    }

    @Override
    public boolean checkResponse(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

}

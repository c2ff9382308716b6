/*
 * Reports whether the device can actually reach the internet, by combining the platform's view of
 * the active network with an HTTP probe described by a Spec. The one-shot checks wrap the probe in
 * a Single on the RxJava io scheduler. The observable form registers a network callback that emits
 * a state each time a network appears or is lost, drops consecutive repeats, and unregisters when
 * disposed. The probe sends a request to the Spec's URL without following redirects or using
 * caches, and lets the Spec judge the response code. Any IOException yields NOT_CONNECTED.
 */
package com.solraria.kaas.core.repository.net.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.solraria.kaas.logging.Plop;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetConnectionChecker {
    private static final String DEFAULT_CHECK_URL = "http://connectivitycheck.gstatic.com/generate_204";
    /**
     * Timeout in milliseconds (10 * 1000 = 10 seconds), applied to both connect and read.
     */
    private final static int DEFAULT_TIMEOUT = 10 * 1000;
    /**
     * Only HTTP 204 counts as connected. A 200, or a 3xx answer (redirects are not followed), is
     * reported as NOT_CONNECTED.
     */
    public static final Spec DEFAULT_SPEC = new Spec(DEFAULT_CHECK_URL, DEFAULT_TIMEOUT) {
        @Override
        public boolean checkResponse(int returnCode) {
            return returnCode == HttpURLConnection.HTTP_NO_CONTENT;
        }
    };
    /**
     * Null when ContextCompat cannot obtain the service; both paths that read it test for null
     * before use.
     */
    private final ConnectivityManager connectivityManager;
    private final Spec spec;

    public InternetConnectionChecker(Context context) {
        this(context, DEFAULT_SPEC);
    }

    public InternetConnectionChecker(Context context, Spec spec) {
        this.connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager.class);
        this.spec = spec;
    }

    /**
     * The callable runs on each subscription, so every subscriber triggers a fresh check. The
     * blocking probe stays off the caller's thread.
     */
    public Single<InternetConnectionState> getInternetConnectionState() {
        return Single.fromCallable(this::getCurrentInternetConnectionState).subscribeOn(Schedulers.io());
    }

    /**
     * Probes directly with the given spec and never consults ConnectivityManager, so it needs no
     * Context.
     */
    public static Single<InternetConnectionState> getInternetConnectionState(final Spec spec) {
        return Single.fromCallable(() -> checkInternetConnection(spec)).subscribeOn(Schedulers.io());
    }

    /**
     * Callbacks fire only for networks with the INTERNET capability. distinctUntilChanged
     * collapses repeats, e.g. two networks appearing in turn, both probing CONNECTED, emit
     * CONNECTED once.
     */
    public Observable<InternetConnectionState> getInternetConnectionObservable() {
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        return Observable.create(registerNetworkCallback(request))
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io());
    }

    private ObservableOnSubscribe<InternetConnectionState> registerNetworkCallback(NetworkRequest request) {
        // Fails with IllegalStateException when there is no manager. When no network is active it
        // emits NOT_CONNECTED at once, so subscribers get a value even if no matching network ever
        // appears. When a network is active, the first value comes from the callback's onAvailable
        // instead.
        return emitter -> {
            if (connectivityManager == null) {
                Plop.e("connectivityManager is null");
                emitter.onError(new IllegalStateException("connectivityManager is null"));
                return;
            }
            if (!isConnectedToNetwork()) {
                emitter.onNext(InternetConnectionState.NOT_CONNECTED);
            }
            ConnectivityCallback callback = new ConnectivityCallback(emitter);
            connectivityManager.registerNetworkCallback(request, callback);
            // Ties unregistration to disposal; without it the callback would stay registered and
            // keep pushing into a finished emitter.
            emitter.setCancellable(() -> connectivityManager.unregisterNetworkCallback(callback));
        };
    }

    /**
     * Skips the probe and returns NOT_CONNECTED when there is no manager or no active network.
     * Otherwise the HTTP probe decides, so an active network whose probe fails checkResponse still
     * reports NOT_CONNECTED.
     */
    private InternetConnectionState getCurrentInternetConnectionState() {
        if (connectivityManager == null) {
            Plop.w("connectivityManager is null");
            return InternetConnectionState.NOT_CONNECTED;
        }

        if (isConnectedToNetwork()) {
            return checkInternetConnection(spec);
        }
        return InternetConnectionState.NOT_CONNECTED;
    }

    private boolean isConnectedToNetwork() {
        // On API 23 and above the active network's capabilities are checked; missing capabilities
        // count as not connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

            return networkCapabilities != null
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        // Older versions use NetworkInfo, where a network that is still connecting already counts
        // as connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Blocking call. CONNECTED is returned only when the response code passes spec.checkResponse.
     * A malformed URL, refused connection or timeout is an IOException and leaves NOT_CONNECTED.
     */
    public static InternetConnectionState checkInternetConnection(final Spec spec) {
        InternetConnectionState connectedState = InternetConnectionState.NOT_CONNECTED;
        Plop.d("Checking Internet connection using %s with a timeout of %d ms", spec.getUrl(), spec.getTimeout());
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(spec.getUrl());
            urlConnection = (HttpURLConnection) url.openConnection();

            // With redirects off, a page that redirects is judged by its own 3xx code rather than
            // by where it leads.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(spec.getTimeout());
            urlConnection.setReadTimeout(spec.getTimeout());
            // Keeps a stored response from hiding the current state of the network.
            urlConnection.setUseCaches(false);

            // getResponseCode sends the request, so connect and read timeouts surface here as
            // IOException.
            if (spec.checkResponse(urlConnection.getResponseCode())) {
                connectedState = InternetConnectionState.CONNECTED;
            }
        } catch (IOException e) {
            Plop.w("Error while checking internet connection", e);
        } finally {
            if (urlConnection != null) {
                // Runs on both success and failure, releasing the connection either way.
                urlConnection.disconnect();
            }
        }
        return connectedState;

    }

    /**
     * Bridges ConnectivityManager events to the subscriber's emitter.
     */
    private class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

        private final ObservableEmitter<InternetConnectionState> emitter;
        private InternetConnectionChecker checker;

        public ConnectivityCallback(ObservableEmitter<InternetConnectionState> emitter) {
            checker = InternetConnectionChecker.this;
            this.emitter = emitter;
        }

        @Override
        public void onAvailable(Network network) {
            // The probe is not bound to the given network; it goes over the system's default
            // route.
            emitter.onNext(checkInternetConnection(checker.spec));
        }

        @Override
        public void onLost(Network network) {
            // Sent when any matching network is lost, so the network still active, if any, is checked.
            emitter.onNext(checker.getCurrentInternetConnectionState());
        }
    }

    /**
     * Pairs a probe URL and a timeout in milliseconds with a subclass rule that decides which
     * response codes mean connected, as DEFAULT_SPEC does for 204.
     */
    public static abstract class Spec {
        private final String url;
        private final int timeout;

        public Spec(String url, int timeout) {
            this.url = url;
            this.timeout = timeout;
        }

        public String getUrl() {
            return url;
        }

        public int getTimeout() {
            return timeout;
        }

        public abstract boolean checkResponse(int returnCode);
    }
}

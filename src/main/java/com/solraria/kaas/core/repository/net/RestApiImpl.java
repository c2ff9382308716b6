/*
 * Implements RestApi over a Retrofit EcuApi, which createApi builds on an OkHttp client with
 * logging, authentication, certificate pinning and a call timeout. Most request methods share one
 * chain: a received response marks the connection as connected, transport errors go through
 * handleError, ResponseErrorHandler turns non-2xx responses into exceptions, retry re-sends while
 * shouldRetry allows, and the body is mapped to entities. connectionState is the shared state that
 * handleError reads and that markConnected and updateConnectionState write. The instance is
 * Parcelable, and writeToParcel and the Parcel constructor handle the fields in the same order.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.internet.InternetConnectionChecker;
import com.solraria.kaas.core.repository.net.internet.InternetConnectionState;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.ServerTimeJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Singleton
public final class RestApiImpl implements RestApi {

    /**
     * Restores an instance through the Parcel constructor, which also rebuilds the Retrofit
     * service and the connection spec from the stored server URL.
     */
    public static final Parcelable.Creator<RestApiImpl> CREATOR = new Parcelable.Creator<RestApiImpl>() {
        @Override
        public RestApiImpl[] newArray(int size) {
            return new RestApiImpl[size];
        }

        @Override
        public RestApiImpl createFromParcel(Parcel source) {
            return new RestApiImpl(source);
        }
    };

    private final VirtualKeyMapper virtualKeyMapper;
    private final EcuMessageMapper mapper;
    private final RtcSyncMapper rtcSyncMapper;
    /**
     * Serves both as OkHttp's call timeout and, cast to int, as the probe timeout in
     * connectionSpec.
     */
    private final long timeoutMillis;
    /**
     * Maximum number of re-subscriptions, and so re-sent requests, after the first attempt.
     */
    private final int retryCount;
    private final HttpLogLevel logLevel;
    private final CertificatePinner certificatePinner;
    /**
     * Sample throwables whose exact classes may be retried. A null or empty list means every error
     * is retried, as shouldRetry shows.
     */
    private final List<Throwable> retryOn;
    /**
     * Set only by baseUrl or read back from a Parcel. api and connectionSpec are derived from it.
     */
    private String serverUrl;
    /**
     * One interceptor shared by every client that createApi builds. Its level is reset on each
     * rebuild, and each logged line passes through logRequest.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> logRequest(s));
    private AuthInterceptor authInterceptor;
    private EcuApi api;
    private InternetConnectionChecker.Spec connectionSpec;
    /**
     * Volatile so that a write made during one request's callbacks is seen when a later request
     * fails. It starts as UNKNOWN, so the first failure probes connectivity.
     */
    private volatile InternetConnectionState connectionState = InternetConnectionState.UNKNOWN;

    @Inject
    public RestApiImpl(VirtualKeyMapper virtualKeyMapper,
                      EcuMessageMapper mapper,
                      RtcSyncMapper rtcSyncMapper,
                      @Named("timeout_call") long timeoutMillis,
                      @Named("retry_number") int retryCount,
                      List<Throwable> retryOn,
                      HttpLogLevel logLevel,
                      CertificatePinner certificatePinner) {
        this.rtcSyncMapper = rtcSyncMapper;
        // api and connectionSpec stay null here. baseUrl must run before any request method,
        // because each request starts from api.
        this.authInterceptor = new AuthInterceptor();

        this.virtualKeyMapper = virtualKeyMapper;
        this.mapper = mapper;
        this.timeoutMillis = timeoutMillis;
        this.retryCount = retryCount;
        this.retryOn = retryOn;
        this.logLevel = logLevel;
        this.certificatePinner = certificatePinner;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misreads every later field.
     */
    protected RestApiImpl(Parcel in) {
        this.virtualKeyMapper = in.readParcelable(VirtualKeyMapper.class.getClassLoader());
        this.mapper = in.readParcelable(EcuMessageMapper.class.getClassLoader());
        this.rtcSyncMapper = in.readParcelable(RtcSyncMapper.class.getClassLoader());
        this.timeoutMillis = in.readLong();
        this.retryCount = in.readInt();
        int tmpLogLevel = in.readInt();
        // -1 marks a null level and any other value is the enum ordinal, so reordering the
        // HttpLogLevel constants changes what stored parcels decode to.
        this.logLevel = tmpLogLevel == -1 ? null : HttpLogLevel.values()[tmpLogLevel];
        this.certificatePinner = in.readParcelable(CertificatePinner.class.getClassLoader());
        this.retryOn = new ArrayList<Throwable>();
        in.readList(this.retryOn, Throwable.class.getClassLoader());
        this.serverUrl = in.readString();
        this.authInterceptor = in.readParcelable(AuthInterceptor.class.getClassLoader());
        this.connectionState = (InternetConnectionState) in.readSerializable();
        // The logging interceptor is not parcelled but comes from the field initializer, so api
        // and connectionSpec are rebuilt here the same way baseUrl builds them.
        this.api = createApi(serverUrl);
        this.connectionSpec = new OkStatusSpec(serverUrl, (int) timeoutMillis);
    }

    private static void logRequest(String message) {
        try {
            // URLDecoder also turns '+' into a space. A '%' not followed by two hex digits throws
            // IllegalArgumentException, and the line is then logged as it came.
            String text = URLDecoder.decode(message, "UTF-8");
            Plop.d(text);
        } catch (UnsupportedEncodingException e) {
            Plop.e(e);
        } catch (IllegalArgumentException e) {
            Plop.d(message);
        }
    }

    /**
     * Re-checks the Internet connection and always fails, mapping the error to a
     * {@link NetworkConnectionException} when the device is offline or the error is an I/O error.
     */
    private <T> Single<T> handleError(final Throwable throwable) {
        // Logged before the probe, so the original error is recorded even when it is replaced
        // below.
        Plop.e(throwable);
        // Starts from the state at the time of failure. The probe result is stored before
        // connectionError picks the error, so later failures start from it.
        return Single.just(connectionState)
                .doOnSuccess(previousState -> logLastConnectionState(previousState))
                .flatMap(previousState -> checkConnection(previousState))
                .doOnSuccess(newState -> updateConnectionState(newState))
                .flatMap(newState -> connectionError(throwable, newState));
    }

    private static void logLastConnectionState(InternetConnectionState previousState) throws Exception {
        Plop.d("Last known Internet connection state: %s", previousState);
    }

    private void updateConnectionState(InternetConnectionState newState) throws Exception {
        Plop.d("Updated Internet connection state: %s", newState);
        connectionState = newState;
    }

    /**
     * CONNECTED and UNKNOWN trigger a fresh probe. Any other state is returned as it is, so it
     * stays until markConnected records a received response.
     */
    private Single<InternetConnectionState> checkConnection(InternetConnectionState previousState) throws Exception {
        switch (previousState) {
            case CONNECTED:
            case UNKNOWN:
                return InternetConnectionChecker.getInternetConnectionState(connectionSpec);
            default:
                return Single.just(previousState);
        }
    }

    /**
     * Always emits an error. When online with an IOException, or when offline with any error, it
     * wraps the throwable's cause (not the throwable itself) in NetworkConnectionException. When
     * online with any other error, it passes the original on.
     */
    private static <T> SingleSource<T> connectionError(Throwable throwable, InternetConnectionState newState) throws Exception {
        if (newState == InternetConnectionState.CONNECTED) {
            if (throwable instanceof IOException) {
                return Single.error(new NetworkConnectionException(throwable.getCause()));
            } else {
                return Single.error(throwable);
            }
        } else {
            return Single.error(new NetworkConnectionException(throwable.getCause()));
        }
    }

    /**
     * Runs for every Response that Retrofit emits, including 4xx and 5xx ones, since any received
     * response means the server was reached.
     */
    private void markConnected(Object response) throws Exception {
        this.connectionState = InternetConnectionState.CONNECTED;
    }

    @Override
    public void baseUrl(final String serverUrl) {
        // Rebuilds the whole client and the connectivity probe for the new URL. Retrofit rejects a
        // base URL whose path does not end in '/'.
        this.serverUrl = serverUrl;
        api = createApi(serverUrl);
        connectionSpec = new OkStatusSpec(this.serverUrl, (int) timeoutMillis);
    }

    @Override
    public Single<Long> getServerTime() {
        // Order matters. onErrorResumeNext sits before ResponseErrorHandler, so only transport
        // errors reach handleError, and HTTP error statuses become exceptions after it. retry then
        // re-subscribes the whole chain, re-sending the request up to retryCount more times.
        return api.getServerTime()
                .doOnSuccess(response -> markConnected(response))
                .onErrorResumeNext(throwable -> handleError(throwable))
                .map(new ResponseErrorHandler<>())
                .retry(retryCount, throwable -> shouldRetry(retryOn, throwable))
                .map(Response::body)
                .map(serverTimeResponse -> toMillis(serverTimeResponse));
    }

    private static Long toMillis(ServerTimeJsonResponse serverTimeResponse) throws Exception {
        // Parses the timestamp string as ISO 8601 through Joda; this value does not use
        // DateTimeAdapter's seconds format.
        return DateTime.parse(serverTimeResponse.getTimestamp()).getMillis();
    }

    @Override
    public Single<List<VirtualKeyEntity>> getVirtualKeys() {
        return api.getVirtualKeys()
                .doOnSuccess(response -> markConnected(response))
                .onErrorResumeNext(throwable -> handleError(throwable))
                .map(new ResponseErrorHandler<>())
                .retry(retryCount, throwable -> shouldRetry(retryOn, throwable))
                .map(Response::body)
                .map(getVirtualKeysResponse -> toVirtualKeys(getVirtualKeysResponse));
    }

    /**
     * Entities that the mapper returns as null are dropped, so the result can be shorter than the
     * response. An empty list in the response gives an empty result.
     */
    private List<VirtualKeyEntity> toVirtualKeys(GetVirtualKeysJsonResponse getVirtualKeysResponse) throws Exception {
        Collection<VirtualKeyJson> virtualKeyJsonList = getVirtualKeysResponse.getVirtualKeys();
        List<VirtualKeyEntity> virtualKeys = new ArrayList<VirtualKeyEntity>();
        for (VirtualKeyJson virtualKeyJson : virtualKeyJsonList) {
            VirtualKeyEntity virtualKey = VirtualKeyMapper.toEntity(virtualKeyJson);
            if (virtualKey != null) {
                virtualKeys.add(virtualKey);
            }
        }

        return virtualKeys;
    }

    @Override
    public Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest createRequest) {
        return api.createVirtualKey(createRequest)
                .doOnSuccess(response -> markConnected(response))
                .onErrorResumeNext(throwable -> handleError(throwable))
                .map(new ResponseErrorHandler<>())
                .retry(retryCount, throwable -> shouldRetry(retryOn, throwable))
                .map(Response::body)
                .map(createResponse -> toVirtualKey(createResponse));
    }

    private VirtualKeyEntity toVirtualKey(CreateVirtualKeyJsonResponse createResponse) throws Exception {
        return VirtualKeyMapper.toEntity(createResponse.getVirtualKey());
    }

    @Override
    public Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest updateRequest) {
        // The integrator id is passed on its own as well as inside the request body.
        return api.updateVirtualKey(updateRequest.getIntegratorId(), updateRequest)
                .doOnSuccess(response -> markConnected(response))
                .onErrorResumeNext(throwable -> handleError(throwable))
                .map(new ResponseErrorHandler<>())
                .retry(retryCount, throwable -> shouldRetry(retryOn, throwable))
                .map(Response::body)
                .map(updateResponse -> toUpdatedVirtualKey(updateResponse));
    }

    private VirtualKeyEntity toUpdatedVirtualKey(UpdateVirtualKeyJsonResponse updateResponse) throws Exception {
        return VirtualKeyMapper.toEntity(updateResponse.getVirtualKey());
    }

    @Override
    public Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest revokeRequest) {
        // Only the request's id is sent, and the response body is returned without mapping.
        return api.revokeVirtualKey(revokeRequest.getId())
                .doOnSuccess(response -> markConnected(response))
                .onErrorResumeNext(throwable -> handleError(throwable))
                .map(new ResponseErrorHandler<>())
                .retry(retryCount, throwable -> shouldRetry(retryOn, throwable))
                .map(Response::body);
    }

    @Override
    public Single<List<EcuMessageEntity>> getEcuMessages(final String sharedDeviceId) {
        return api.getEcuMessages(sharedDeviceId)
                .doOnSuccess(response -> markConnected(response))
                .onErrorResumeNext(throwable -> handleError(throwable))
                .map(new ResponseErrorHandler<>())
                .retry(retryCount, throwable -> shouldRetry(retryOn, throwable))
                .map(Response::body)
                .map(ecuMessagesResponse -> toEcuMessages(ecuMessagesResponse));
    }

    private List<EcuMessageEntity> toEcuMessages(GetEcuMessagesJsonResponse ecuMessagesResponse) throws Exception {
        return EcuMessageMapper.toEcuMessageEntity(ecuMessagesResponse.getEcuMessages());
    }

    @Override
    public Single<List<EcuMessageEntity>> getEcuMessages(final List<String> sharedDeviceIds) {
        return api.getEcuMessages(sharedDeviceIds)
                .doOnSuccess(response -> markConnected(response))
                .onErrorResumeNext(throwable -> handleError(throwable))
                .map(new ResponseErrorHandler<>())
                .retry(retryCount, throwable -> shouldRetry(retryOn, throwable))
                .map(Response::body)
                .map(ecuMessagesResponse -> toEcuMessagesFromList(ecuMessagesResponse));
    }

    private List<EcuMessageEntity> toEcuMessagesFromList(GetEcuMessagesJsonResponse ecuMessagesResponse) throws Exception {
        return EcuMessageMapper.toEcuMessageEntity(ecuMessagesResponse.getEcuMessages());
    }

    @Override
    public Single<Boolean> sendEcuCommands(EcuCommandJsonRequest ecuCommandRequest) {
        // After ResponseErrorHandler only successful responses remain, so this emits true or an
        // error, never false.
        return api.sendEcuCommands(ecuCommandRequest)
                .doOnSuccess(response -> markConnected(response))
                .onErrorResumeNext(throwable -> handleError(throwable))
                .map(new ResponseErrorHandler<>())
                .retry(retryCount, throwable -> shouldRetry(retryOn, throwable))
                .map(Response::isSuccessful);
    }

    @Override
    public Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest updateDeviceRequest) {
        return api.updateClientDevice(updateDeviceRequest)
                .doOnSuccess(response -> markConnected(response))
                .onErrorResumeNext(throwable -> handleError(throwable))
                .map(new ResponseErrorHandler<>())
                .retry(retryCount, throwable -> shouldRetry(retryOn, throwable))
                .map(Response::isSuccessful);
    }

    @Override
    public void setAuthentication(String apiKey, String apiSecret) {
        // Goes to the single AuthInterceptor instance that every client built by createApi holds,
        // so clients that already exist use the same instance.
        this.authInterceptor.setAuthentication(apiKey, apiSecret);
    }

    @Override
    public Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest rtcSyncJsonRequest) {
        // Unlike most requests, this one does not call markConnected, so a success leaves
        // connectionState unchanged.
        return api.getRtcSync(rtcSyncJsonRequest.getSharedDeviceId(),
                rtcSyncJsonRequest.getRtcRequestId(),
                rtcSyncJsonRequest.getFunctionCode())
                .onErrorResumeNext(throwable -> handleError(throwable))
                .map(new ResponseErrorHandler<>())
                .retry(retryCount, throwable -> shouldRetry(retryOn, throwable))
                .map(Response::body)
                .map(rtcSyncJsonResponse -> rtcSyncMapper.toRtcSyncPrivate(rtcSyncJsonResponse));
    }

    @Override
    public Single<GetMiddlewarePublicKeyJsonResponse> getMiddlewarePublicKey() {
        // Also skips markConnected. Its failures still go through handleError and retry.
        return api.getMiddlewarePublicKey()
                .onErrorResumeNext(throwable -> handleError(throwable))
                .map(new ResponseErrorHandler<>())
                .retry(retryCount, throwable -> shouldRetry(retryOn, throwable))
                .map(Response::body);
    }

    private EcuApi createApi(String baseUrl) {
        // toLoggingLevel maps BASIC, HEADERS and BODY to the OkHttp level of the same name and any
        // other value to NONE.
        loggingInterceptor.setLevel(toLoggingLevel(logLevel));

        // Application interceptors run in the order they are added, so logging sees each request
        // before authInterceptor handles it. callTimeout bounds the whole call, from connecting to
        // reading the body.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor)
                .addInterceptor(authInterceptor)
                .certificatePinner(toOkHttpPinner(certificatePinner))
                .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();

        // Registers DateTimeAdapter so that DateTime fields in JSON are read and written as epoch
        // seconds.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                .create();

        Retrofit retrofit = new Retrofit.Builder().addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build();
        return retrofit.create(EcuApi.class);
    }

    /**
     * A null or empty list retries any error. Otherwise the error's runtime class must equal a
     * sample's class exactly, so a sample IOException does not match a SocketTimeoutException.
     */
    private static boolean shouldRetry(List<Throwable> retryOn, Throwable throwable) throws Exception {
        if (retryOn == null || retryOn.isEmpty()) {
            return true;
        }

        for (Throwable retryableThrowable : retryOn) {
            if (retryableThrowable.getClass() == throwable.getClass()) {
                return true;
            }
        }

        return false;
    }

    private static HttpLoggingInterceptor.Level toLoggingLevel(HttpLogLevel logLevel) {
        switch (logLevel) {
            case BASIC:
                return HttpLoggingInterceptor.Level.BASIC;
            case HEADERS:
                return HttpLoggingInterceptor.Level.HEADERS;
            case BODY:
                return HttpLoggingInterceptor.Level.BODY;
            default:
                return HttpLoggingInterceptor.Level.NONE;
        }
    }

    private static okhttp3.CertificatePinner toOkHttpPinner(CertificatePinner certificatePinner) {
        // No pinner, null pins or empty pins give OkHttp's DEFAULT pinner, which pins nothing.
        // Otherwise each hostname pattern gets all of its pin strings.
        if (certificatePinner == null || certificatePinner.getPins() == null || certificatePinner.getPins().isEmpty()) {
            return okhttp3.CertificatePinner.DEFAULT;
        }

        okhttp3.CertificatePinner.Builder pinnerBuilder = new okhttp3.CertificatePinner.Builder();
        for (Map.Entry<String, List<String>> pin : certificatePinner.getPins().entrySet()) {
            String hostname = pin.getKey();
            List<String> pinValues = pin.getValue();
            pinnerBuilder.add(hostname, pinValues.toArray(new String[pinValues.size()]));
        }

        return pinnerBuilder.build();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.virtualKeyMapper, flags);
        dest.writeParcelable(this.mapper, flags);
        dest.writeParcelable(this.rtcSyncMapper, flags);
        dest.writeLong(this.timeoutMillis);
        dest.writeInt(this.retryCount);
        // Writes the ordinal, or -1 for null, to match the reader in the Parcel constructor.
        dest.writeInt(this.logLevel == null ? -1 : this.logLevel.ordinal());
        dest.writeParcelable(this.certificatePinner, flags);
        // writeList passes each Throwable to writeValue, which writes it as a Serializable.
        dest.writeList(this.retryOn);
        dest.writeString(this.serverUrl);
        dest.writeParcelable(this.authInterceptor, flags);
        dest.writeSerializable(this.connectionState);
    }

    /** Maps {@link DateTime} to and from seconds since the epoch. */
    final class DateTimeAdapter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

        private DateTimeAdapter() {}

        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            // Integer division drops sub-second precision: 1500 ms is written as 1, which reads
            // back as 1000 ms.
            return new JsonPrimitive(src.getMillis() / 1000);
        }

        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Expects whole seconds; 2 becomes 2000 ms, in the default time zone.
            return new DateTime(json.getAsLong() * 1000);
        }
    }
}

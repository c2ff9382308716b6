/*
 * An OkHttp interceptor that copies each outgoing request, sets the stored key and secret as
 * headers, and passes the copy on down the chain. setAuthentication can replace the pair at any
 * time, and the fields are volatile so that requests on other threads see the new values. It is
 * also Parcelable, writing and reading both strings in the same order: key first, then secret.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the API key (X-Api-Key) and secret (X-Api-Secret) the session gave to every request.
 */
public class AuthInterceptor implements Interceptor, Parcelable {

    private volatile String apiKey;
    private volatile String apiSecret;

    public AuthInterceptor() {
    }

    public void setAuthentication(String apiKey, String apiSecret) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        // A null value leaves that header out. header() replaces any value the request already had
        // instead of adding a second one.
        if (apiKey != null) {
            request.header("X-Api-Key", apiKey);
        }
        if (apiSecret != null) {
            request.header("X-Api-Secret", apiSecret);
        }
        return chain.proceed(request.build());
    }

    protected AuthInterceptor(Parcel in) {
        this.apiKey = in.readString();
        this.apiSecret = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiKey);
        dest.writeString(apiSecret);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthInterceptor> CREATOR = new Creator<AuthInterceptor>() {
        @Override
        public AuthInterceptor createFromParcel(Parcel in) {
            return new AuthInterceptor(in);
        }

        @Override
        public AuthInterceptor[] newArray(int size) {
            return new AuthInterceptor[size];
        }
    };
}

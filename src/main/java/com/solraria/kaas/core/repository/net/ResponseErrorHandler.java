/*
 * Passes successful Retrofit responses through unchanged and throws for every other response. The
 * error body is read as a BaseResponse to choose between ApiUnauthorizedException, ApiException
 * and Retrofit's plain HttpException.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.net.response.BaseResponse;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.functions.Function;

import java.net.HttpURLConnection;

import retrofit2.HttpException;
import retrofit2.Response;

final class ResponseErrorHandler<T> implements Function<Response<T>, Response<T>> {

    @Override
    public Response<T> apply(Response<T> response) throws Exception {
        return throwIfUnsuccessful(response);
    }

    private static <T> Response<T> throwIfUnsuccessful(final Response<T> response) throws Exception {
        if (response.isSuccessful()) {
            return response;
        }

        // Stays null when the body is not valid JSON. Gson also yields null for an empty body,
        // which sends the response to HttpException.
        BaseResponse baseResponse = null;
        try {
            baseResponse = new Gson().fromJson(response.errorBody().string(), BaseResponse.class);
        } catch (JsonSyntaxException e) {
            Plop.e("Could not parse JSON error message: %s", e.getMessage());
        }

        // 401 and 412 both become the unauthorized exception, carrying the server's own error code
        // and message rather than the HTTP status.
        if (baseResponse != null && (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_PRECON_FAILED)) {
            throw new ApiUnauthorizedException(baseResponse.getCode().intValue(), baseResponse.getMessage());
        } else if (baseResponse != null && (response.code() >= 400 && response.code() < 500 || response.code() >= 500 && response.code() < 600)) {
            throw new ApiException(baseResponse.getCode().intValue(), baseResponse.getMessage());
        } else {
            throw new HttpException(response);
        }
    }

}

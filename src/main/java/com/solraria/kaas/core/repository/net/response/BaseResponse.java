package com.solraria.kaas.core.repository.net.response;

/**
 * Error body of the backend: {"code":int,"message":str}.
 */
public class BaseResponse {

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

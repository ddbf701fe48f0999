package com.dalvevio.api;

import com.dalvevio.api.http.ViiApiResponse;

/**
 * Answer of one API call, always delivered on the main thread. The type argument that an
 * anonymous callback names is the type that "data" is parsed to.
 */
public interface ApiCallBack<T> {
    void apiSuccess(ViiApiResponse<T> response);

    void apiFailed(String errorMsg);
}

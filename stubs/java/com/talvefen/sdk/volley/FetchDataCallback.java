// Stand-in for the vendor SDK's request callback: result of one API call, by API id.
package com.talvefen.sdk.volley;

public interface FetchDataCallback {
    /** data: the "data" part of a successful answer, as JSON text. */
    void OnFetchDataSuccess(int api, int resultCode, String data);

    /** body: the whole answer of the server, or {"code":-1,...} when it could not be reached. */
    void OnFetchDataFailed(int api, Throwable error, String body);
}

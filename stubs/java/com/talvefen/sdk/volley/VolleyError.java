// Stand-in for the vendor SDK's (Volley-style) network error.
package com.talvefen.sdk.volley;

public class VolleyError extends Exception {
    public VolleyError(Throwable cause) {
        super(cause);
    }
}

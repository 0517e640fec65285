/*
 * Generic Volley request: parseNetworkResponse decodes the body on Volley's worker thread.
 * deliverResponse then passes the parsed object to the listener, which Volley calls on the main
 * thread by default.
 */
package net.mirilio.bgtvguide.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Volley request whose UTF-8 body Gson turns into T, dates through GsonDateAdapter.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Built per request; its Date adapter is what makes the server's date strings readable.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new GsonDateAdapter())
            .create();
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Always read as UTF-8, whatever charset the response headers name.
            String json = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            // A syntax or date error becomes a ParseError for the error listener instead of an
            // exception.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}

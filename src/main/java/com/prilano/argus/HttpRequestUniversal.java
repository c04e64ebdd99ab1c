/*
 * Collects name/value parameters and turns them into an Apache HttpClient GET or POST request for
 * one URL, while createHttpClient supplies a client with fixed connect and read timeouts. Callers
 * construct it with a method name and URL, call addParameter as needed, then call getHttpRequest
 * and execute the result on a client. For GET the parameters go into the query string; for POST
 * they become a url-encoded form body.
 */
package com.prilano.argus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpRequestUniversal handles HTTP requests. It is an abstraction
 * of underlying HTTP packages such as httpclient, httpcore, etc.
 */
public class HttpRequestUniversal {
    /**
     * Both timeouts are in milliseconds, so 5000 means five seconds to connect and five seconds of
     * waiting for socket data.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int SOCKET_TIMEOUT = 5000;

    /**
     * Matched case-sensitively against "GET" and "POST" in getHttpRequest, so "get" produces no
     * request.
     */
    private String mMethodName;
    private String mUrlString;

    // request parameter list
    private List<NameValuePair> mParameterList = new ArrayList<NameValuePair>();

    public HttpRequestUniversal(String methodName, String urlString) {
        mMethodName = methodName;
        mUrlString = urlString;
    }

    public static HttpClient createHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);

        return new DefaultHttpClient(httpParams);
    }

    /**
     * Duplicate names are kept, and every pair is sent in the order it was added.
     */
    public void addParameter(String name, String value) {
        mParameterList.add(new BasicNameValuePair(name, value));
    }

    public HttpRequestBase getHttpRequest() throws UnsupportedEncodingException {
        HttpRequestBase httpOperation = null;

        // Parameters are UTF-8 encoded and appended after "?", e.g. name "q" and value "a b" give
        // "url?q=a+b"; the "?" is added even when no parameters were set.
        if (HttpGet.METHOD_NAME.equals(mMethodName)) {

            String loadUrl;
            String paramString = URLEncodedUtils.format(mParameterList, "utf-8");
            loadUrl = mUrlString + "?" + paramString;

            HttpGet aHttpGet = new HttpGet(loadUrl);
            Utility.logPrivate("Server data request: " + aHttpGet.getURI().toASCIIString());

            httpOperation = aHttpGet;
        } else if (HttpPost.METHOD_NAME.equals(mMethodName)) {
            // The form entity is built without a charset argument, so it does not use the UTF-8
            // encoding applied to GET parameters.
            HttpPost httpPost = new HttpPost(mUrlString);
            httpPost.setEntity(new UrlEncodedFormEntity(mParameterList));
            httpOperation = httpPost;
        }

        // Any method name other than GET or POST leaves this null, and null is returned, so
        // callers must check.
        if (httpOperation != null) {
            // Accept Format String
            httpOperation.addHeader("Accept",
                    "text/html,application/json,application/xhtml+xml," +
                            "application/xml,image/jpeg,image/png,image/gif," +
                            "image/pjpeg;");
        }

        return httpOperation;
    }
}

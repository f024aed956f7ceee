package com.evrovio.http;

/**
 * Request parameters of the project's HTTP client (loopj's parameters under the project's name).
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}

package com.evrovio.http;

/**
 * Response callbacks of the project's HTTP client (loopj's handler under the project's name).
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}

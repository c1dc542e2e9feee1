package com.dratavo.sdk.util;

/**
 * Result of an asynchronous SDK request. onSuccess carries the parsed result, onError a server
 * error code (or message), onFailure a transport or parse failure.
 */
public interface ResponseCallback<T> {
	void onDidStart();

	void onSuccess(T result);

	/**
	 * In the shown APIs this gets the exception's message, which can be null.
	 */
	void onFailure(T result);

	void onError(T result);
}

/*
 * Turns responses from three HTTP clients (HttpURLConnection, OkHttp and the Apache HttpClient
 * API) into SimpleHttpResponse values through one shared instance. The OkHttp and Apache paths
 * read the whole body through readBytesFromInputStream, which drops a leading UTF-8 byte order
 * mark, and then pair it with the status code and headers. A null body from that reader becomes
 * the fixed network-error result. If building the result throws, each path falls back to a
 * text-only response, and the finally blocks close any stream still open.
 */
package com.dratavo.code.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.ByteArrayBuffer;

public class HelperHttpResponse {

	public static final int HTTP_STATUS_OK = 200;
	public static final int HTTP_STATUS_BAD_REQUEST = 400;
	public static final int HTTP_STATUS_NOT_FOUND = 404;
	public static final int HTTP_STATUS_SERVICE_UNAVAILABLE = 503;
	public static final int HTTP_STATUS_INTERNAL_SERVER_ERROR = 500;
	public static final int HTTP_STATUS_FAIL = 0;
	/**
	 * Both 10000 and 10003 lie outside the 100–599 range of HTTP status codes, so the results
	 * built from them cannot be mistaken for a real server status.
	 */
	public static final int HTTP_STATUS_NO_CONNECTION = 10000;
	
	public static final int RESPONSE_NO_SERVER_ERROR = 10003;
	
	private static final int RESPONSE_READ_BUFFER_SIZE = 1024;
	/**
	 * 64 * 1024 = 65536 bytes is only the starting capacity of the accumulator; ByteArrayBuffer
	 * grows past it, so larger bodies are still read in full.
	 */
	private static final int RESPONSE_READ_BUFFER_SIZE_MAX = 64 * RESPONSE_READ_BUFFER_SIZE;

	private static volatile HelperHttpResponse httpResponse;
	
	static {
		// The instance is created eagerly when the class loads, so getInstance normally finds it
		// already set and the null check inside the lock only acts as a guard.
		httpResponse = new HelperHttpResponse();
	}
	
	public static HelperHttpResponse getInstance() {
		synchronized (HelperHttpResponse.class) {
			if(httpResponse == null) {
				httpResponse = new HelperHttpResponse();
			}
		}
		return httpResponse;
	}

	/**
	 * Reads only the status code and the reason phrase, never the body. If getResponseCode throws,
	 * the code stays -1 and the text stays empty, yet a result is still built from those values.
	 */
	public SimpleHttpResponse getResponseResult(HttpURLConnection response) {

		if(response == null) {
			return null;
		}

		int responseCode = -1;
		String contents = "";

		try {
			responseCode = response.getResponseCode();
			contents = response.getResponseMessage();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			return new SimpleHttpResponse(responseCode, contents);
		} catch (Exception e) {
			Log.e("RESPONSE", "responseCode: " + responseCode);
			// This branch runs only when the constructor above throws; a 204 is then given the
			// placeholder text, and any other code that was read is retried with the same
			// arguments.
			if (responseCode == HttpStatus.SC_NO_CONTENT) {
				return new SimpleHttpResponse(responseCode, "NO CONTENT");
			} else if (responseCode != -1) {
				return new SimpleHttpResponse(responseCode, contents);
			}
		}

		return null;
	}

	public SimpleHttpResponse getOkHttpResponseResult(Response response) {

		if(response == null) {
			return null;
		}

		int responseCode = -1;

		InputStream inStream = null;

		try {
			responseCode = response.code();

			try {
				inStream = response.body().byteStream();

				// A null here means the read failed with an exception, and not that the body was
				// empty; an empty stream gives a zero-length array.
				byte[] body = readBytesFromInputStream(inStream);
				if (body == null) {
					return getResponseNetworkErrorResult();
				}
				
				inStream.close();
				// Setting the stream to null after a successful close keeps the finally block from
				// closing it a second time.
				inStream = null;

				return new SimpleHttpResponse(responseCode, body, response.headers());
			} catch (Exception e) {
				Log.e("RESPONSE", "responseCode: " + responseCode);
				if (responseCode == HttpStatus.SC_NO_CONTENT) {
					return new SimpleHttpResponse(responseCode, "NO CONTENT");
				} else if (responseCode != -1) {
					// The fallback uses body().toString(), which is the object's string form and
					// not the body bytes already read.
					return new SimpleHttpResponse(responseCode, response.body().toString());
				}
			}
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					// ignored
				}
				inStream = null;
			}
		}

		// Reached only when the catch sees a code of -1, meaning no status code was read before
		// the failure.
		return null;
	}

	public SimpleHttpResponse getResponseResult(HttpResponse response) {
		
		if(response == null) {
			return null;
		}
		
		HttpEntity entity = null;
		InputStream inStream = null;
		
		try {
			try {
				entity = response.getEntity();
				
				inStream = entity.getContent();

				byte[] body = readBytesFromInputStream(inStream);
				if (body == null) {
					return getResponseNetworkErrorResult();
				}
				
				inStream.close();
				inStream = null;

				return new SimpleHttpResponse(response.getStatusLine().getStatusCode(), body, response.getAllHeaders());
			} catch (Exception e) {
				// The status line is read again in every branch, so a response whose getStatusLine
				// fails would throw out of this catch block.
				Log.e("RESPONSE", "responseCode: " + response.getStatusLine().getStatusCode());
				SimpleHttpResponse mResponse = null;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
					mResponse = new SimpleHttpResponse(response.getStatusLine().getStatusCode(), "NO CONTENT");
				}
				else if(response.getStatusLine().getStatusCode() != -1) {
					mResponse = new SimpleHttpResponse(response.getStatusLine().getStatusCode(), response.getEntity().toString());
				}
				return mResponse;
			}
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					// ignored
				}
				inStream = null;
			}
		}
	}
	
	public SimpleHttpResponse getResponseNetworkErrorResult() {
		
        // An empty message is used with the 10000 code; callers tell this case apart by the code
        // alone.
        return new SimpleHttpResponse(HTTP_STATUS_NO_CONNECTION, "");
	}
	
	public SimpleHttpResponse getResponseServerErrorResult() {
		
        return new SimpleHttpResponse(RESPONSE_NO_SERVER_ERROR, "");
	}
	
	
	/**
	 * Reads the stream in 1024-byte chunks until read returns 0 or -1. Any exception is swallowed
	 * and reported as null, which the callers turn into the network-error result.
	 */
	private static byte[] readBytesFromInputStream(final InputStream is) {
		byte[] byteArray;
		
		try {
			ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(RESPONSE_READ_BUFFER_SIZE_MAX);
			byte[] buffer = new byte[RESPONSE_READ_BUFFER_SIZE];
		    int bytesRead;

	        // skip BOM
	        boolean shouldSkipBOMFromStream = true;
	        final int bom[] = {0xEF, 0xBB, 0xBF};

		    while ((bytesRead = is.read(buffer, 0, buffer.length)) > 0) {
		    	// BOM check, skip if exists
	            if (shouldSkipBOMFromStream) {
	                shouldSkipBOMFromStream = false;
	                
                	// The check needs at least 3 bytes in the first read. For example, a first
                	// chunk of 1024 bytes beginning EF BB BF appends 1021 bytes taken from offset
                	// 3, while a first read of 2 bytes is appended whole.
                	if(bytesRead >= bom.length 
                			&& (buffer[0] & 0xFF) == bom[0]
                			&& (buffer[1] & 0xFF) == bom[1]
                			&& (buffer[2] & 0xFF) == bom[2]) {
                		
	                	bytesRead -= bom.length;
	                	
	                	arrayBuffer.append(buffer, bom.length, bytesRead);
	                	
	                	continue;
	                } else {
	                	arrayBuffer.append(buffer, 0, bytesRead);
	                	
	                	continue;
	                }
		        }
	            
		        arrayBuffer.append(buffer, 0, bytesRead);
		    }
		    
		    byteArray = arrayBuffer.toByteArray();
		} catch (Exception e) {
			byteArray = null;
		}

	    return byteArray;
	}
	
}

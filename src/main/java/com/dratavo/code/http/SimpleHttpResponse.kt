/*
 * Holds one HTTP reply: the status code, the body as optional bytes and an optional name-to-value
 * header map. The header map is filled from either Apache Header arrays or OkHttp Headers. The
 * body can be read as raw bytes, as a string or as a fresh input stream.
 */
package com.dratavo.code.http

import java.io.ByteArrayInputStream
import okhttp3.Headers
import org.apache.http.Header

class SimpleHttpResponse {
    val httpStatusCode: Int
    val httpResponseBody: ByteArray?

    private var httpHeaders: HashMap<String, String>? = null
    constructor(httpStatusCode: Int, httpResponseBody: ByteArray?) {
        this.httpStatusCode = httpStatusCode
        this.httpResponseBody = httpResponseBody
    }
    constructor(httpStatusCode: Int, httpResponseBody: ByteArray?, headers: Array<Header>?) : this(httpStatusCode, httpResponseBody) {
        if (headers != null) {
            httpHeaders = HashMap()
            for (header in headers) {
                httpHeaders!![header.name] = header.value
            }
        }
    }

    constructor(httpStatusCode: Int, httpResponseBody: ByteArray?, headers: Headers?) : this(httpStatusCode, httpResponseBody) {
        if (headers != null) {
            httpHeaders = HashMap()
            for (i in 0 until headers.size()) {
                httpHeaders!![headers.name(i)] = headers.value(i)
            }
        }
    }

    /**
     * A string body is stored as its UTF-8 bytes.
     */
    constructor(httpStatusCode: Int, httpResponseBody: String) : this(httpStatusCode, httpResponseBody.toByteArray())

    fun isBodyNull(): Boolean {
        return httpResponseBody == null
    }

    val httpResponseBodyAsString: String?
        get() = if (httpResponseBody == null) null else String(httpResponseBody)

    val httpResponseBodyAsInputStream: ByteArrayInputStream?
        get() = if (httpResponseBody == null) null else ByteArrayInputStream(httpResponseBody)

    fun getHeaders(): Map<String, String>? {
        return httpHeaders
    }
}

/*
 * Wraps a value together with a SUCCESS, ERROR or LOADING status and an optional message. The
 * three factory methods fill status and message consistently.
 */
package com.dratavo.code.models

/**
 * Resource.
 */
data class Resource<T>(val status: Status, val data: T?, val message: String?) {

  companion object {

    fun <T> success(data: T?): Resource<T> {
      return Resource(Status.SUCCESS, data, null)
    }

    /**
     * Only this factory sets a message; success and loading always leave it null, and data may
     * still carry a value alongside an error.
     */
    fun <T> error(data: T?, message: String): Resource<T> {
      return Resource(Status.ERROR, data, message)
    }

    fun <T> loading(data: T?): Resource<T> {
      return Resource(Status.LOADING, data, null)
    }
  }
}

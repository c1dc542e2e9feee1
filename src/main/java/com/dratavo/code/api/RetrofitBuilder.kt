/*
 * Builds one shared CloudService when the object is first accessed. It uses an OkHttp client with
 * a 10 second connect timeout, 5 second read and write timeouts and basic request logging. That
 * client sits inside a Retrofit instance that uses Gson and is rooted at BASE_URL_FFA.
 */
package com.dratavo.code.api

import com.dratavo.code.models.CloudService

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitBuilder {

    const val BASE_URL_FFA = "http://api-v2.example:3550/"
    const val BASE_URL_CNDP = "http://api-v2.example:3440/"
    const val BASE_URL_CMA = "http://api-v2.example:3770/"

    private val loggingInterceptor = HttpLoggingInterceptor()
        .setLevel(HttpLoggingInterceptor.Level.BASIC)

    private val clientBuilder = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor)

    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL_FFA)
            .addConverterFactory(GsonConverterFactory.create())
            .client(clientBuilder.build())
            .build()
    }

    /**
     * Created once during object initialisation, so every caller shares the same client, timeouts
     * and base URL.
     */
    val apiService: CloudService = getRetrofit().create(CloudService::class.java)
}

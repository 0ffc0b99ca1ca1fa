package net.torveza.mealieshopping.data.remote

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Builds [MealieApi] clients: OkHttp with the bearer token, Retrofit with kotlinx-serialization. */
object MealieClientFactory {
    /** Unknown keys are ignored, so fields the app doesn't model never break decoding. */
    val json = Json { ignoreUnknownKeys = true }

    /**
     * [tokenProvider] is asked on every request, so a changed token takes effect at once.
     * [enableLogging] logs each request line and status.
     */
    fun create(
        baseUrl: String,
        tokenProvider: () -> String?,
        enableLogging: Boolean = false,
    ): MealieApi {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                tokenProvider()?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }
            .apply {
                if (enableLogging) {
                    addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                }
            }
            .build()
        // Retrofit resolves the relative API paths against a base URL that ends in a slash.
        return Retrofit.Builder()
            .baseUrl(baseUrl.trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(MealieApi::class.java)
    }
}

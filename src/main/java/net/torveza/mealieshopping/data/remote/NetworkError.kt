package net.torveza.mealieshopping.data.remote

import java.io.IOException
import javax.net.ssl.SSLException
import retrofit2.HttpException

/**
 * Classifies a thrown sync/network [Throwable] into a [NetworkErrorKind].
 *
 * Classification depends on the concrete exception type.
 */
fun Throwable.classifyNetworkError(): NetworkErrorKind = when (this) {
    is HttpException -> when (code()) {
        // Any status outside these four codes and 500–599, including non-4xx ones, becomes
        // OTHER_CLIENT.
        401 -> NetworkErrorKind.UNAUTHORIZED
        403 -> NetworkErrorKind.FORBIDDEN
        // 408 and 429 are listed explicitly because, unlike other 4xx codes, they map to transient
        // kinds.
        408 -> NetworkErrorKind.TIMEOUT
        429 -> NetworkErrorKind.RATE_LIMITED
        in 500..599 -> NetworkErrorKind.SERVER
        else -> NetworkErrorKind.OTHER_CLIENT
    }
    // SSLException is an IOException, so it is checked first.
    is SSLException -> NetworkErrorKind.TLS
    // IOException covers connectivity failures such as UnknownHostException,
    // ConnectException and SocketTimeoutException.
    is IOException -> NetworkErrorKind.NETWORK
    else -> NetworkErrorKind.UNKNOWN
}

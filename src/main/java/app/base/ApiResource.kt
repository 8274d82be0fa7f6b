package app.base

import co.classplus.app.data.network.retrofit.RetrofitException

enum class ResourceStatus { LOADING, SUCCESS, ERROR }

/** One state of a view model's load: loading, its data, or its error. */
data class ApiResource<out T>(val status: ResourceStatus, val data: T?, val error: Throwable?) {
    companion object {
        fun <T> loading(data: T? = null) = ApiResource(ResourceStatus.LOADING, data, null)
        fun <T> success(data: T?) = ApiResource(ResourceStatus.SUCCESS, data, null)
        fun <T> error(error: Throwable?) = ApiResource<T>(ResourceStatus.ERROR, null, error)
    }
}

/** A failed load as the screens read it. */
class ApiError(val retrofitException: RetrofitException?) : Exception(retrofitException)

package co.classplus.app.data.network.retrofit

import io.reactivex.Observable
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

/** RxJava 2 calls whose failures arrive as RetrofitException, as the presenters expect. */
class RxErrorCallAdapterFactory : CallAdapter.Factory() {
    private val rx = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val adapter = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = adapter.responseType()

            override fun adapt(call: Call<Any>): Any = when (val adapted = adapter.adapt(call)) {
                is Observable<*> -> adapted.onErrorResumeNext { e: Throwable -> Observable.error(RetrofitException.from(e)) }
                else -> adapted
            }
        }
    }
}

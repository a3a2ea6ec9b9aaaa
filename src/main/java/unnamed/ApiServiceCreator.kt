/*
 * Builds Retrofit service proxies on OkHttp clients that share one 5 MB disk cache and one
 * body-level logging interceptor. The setters fill in an instance's converter, call adapter and
 * base URL. create then adds them to that instance's builders, attaches the shared cache and
 * logger, and builds the proxy. createService is the usual entry point and wires in the RxJava2
 * adapter and the Gson converter.
 */
package unnamed

import com.evtanix.android.futures.R
import com.evtanix.plat.android.HexinApplication
import java.io.File
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiServiceCreator<T> {

    private val retrofitBuilder: Retrofit.Builder = Retrofit.Builder()
    private val okHttpBuilder: OkHttpClient.Builder = OkHttpClient.Builder()

    private var converterFactory: Converter.Factory? = null
    private var callAdapterFactory: CallAdapter.Factory? = null
    private var baseUrl: String? = null
    private var interceptor: Interceptor? = null

    fun setConverterFactory(factory: Converter.Factory): ApiServiceCreator<T> {
        this.converterFactory = factory
        return this
    }

    fun setCallAdapterFactory(factory: CallAdapter.Factory): ApiServiceCreator<T> {
        this.callAdapterFactory = factory
        return this
    }

    fun setBaseUrl(url: String?): ApiServiceCreator<T> {
        this.baseUrl = url
        return this
    }

    /**
     * Each call adds the factories, the interceptors and the shared cache to the shared builders, so
     * call it once per instance.
     */
    fun <T> create(serviceClass: Class<T>): T {
        // Fails fast before any builder is touched, so a missing base URL leaves both builders
        // unchanged.
        val baseUrl = this.baseUrl ?: throw IllegalStateException("baseUrl == null")
        converterFactory?.let { retrofitBuilder.addConverterFactory(it) }
        callAdapterFactory?.let { retrofitBuilder.addCallAdapterFactory(it) }
        interceptor?.let { okHttpBuilder.addInterceptor(it) }

        //设置缓存路径 缓存大小 5M
        val cacheFile = File(
            HexinApplication.getHxApplication().cacheDir.absolutePath +
                    File.separator + "okhttpcache"
        )
        // The cache is created once and reused by every instance. Locking on the companion keeps
        // two threads from opening two Cache objects on the same directory. 1024 * 1024 * 5 gives
        // 5,242,880 bytes.
        val cache = synchronized(ApiServiceCreator.Companion) {
            sharedCache ?: Cache(cacheFile, 1024 * 1024 * 5L).also { sharedCache = it }
        }
        okHttpBuilder.cache(cache)
        // Added after any custom interceptor, so as an application interceptor it runs after that
        // one and logs the request as that interceptor left it.
        okHttpBuilder.addInterceptor(loggingInterceptor)
        //retrofit2的方法实现类
        return retrofitBuilder
            .baseUrl(baseUrl)
            .client(okHttpBuilder.build())
            .build()
            .create(serviceClass)
    }

    /**
     * Routes every OkHttp log line into HttpChannel's text output with the HTTP content colour.
     */
    object HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            HttpChannel.getInstance().addText(message, R.color.http_content_info_textcolor)
        }

    }


    companion object {
        //日志拦截器
        private val loggingInterceptor = HttpLoggingInterceptor(HttpLogger)
        private var sharedCache: Cache? = null
        init {
            // BODY logs the headers and full bodies of each request and response.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        }
        @JvmStatic
        fun <T> createService(baseUrl: String?, serviceClass: Class<T>): T{
            if (baseUrl == null) {
                throw IllegalStateException("baseUrl == null")
            }
            return ApiServiceCreator<T>()
                .setCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .setConverterFactory(GsonConverterFactory.create())
                .setBaseUrl(baseUrl)
                .create(serviceClass)
        }
    }
}

package unnamed;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor of the shared OkHttp client: a request that names no User-Agent goes out
 * with the app's own, as HttpTools does for its connections.
 */
public class DefaultInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("User-Agent") == null) {
            request = request.newBuilder()
                    .header("User-Agent", HexinUtils.getHexinUA(HexinApplication.getHxApplication()))
                    .build();
        }
        return chain.proceed(request);
    }
}

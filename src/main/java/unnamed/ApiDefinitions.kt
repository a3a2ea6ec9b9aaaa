/*
 * Declares the Retrofit service that fetches the company whitelist config as an Rx Observable.
 */
package unnamed

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url

class ApiDefinitions {

    /**
     * app config related apis
     */
    interface AppConfigService {

        @GET
        fun fetchConfig(@Url baseUrl: String): Observable<ApiResponse<CompanyWhitelist>>
    }
}

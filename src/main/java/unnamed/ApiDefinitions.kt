package unnamed

class ApiDefinitions {

    /**
     * app config related apis
     */
    interface AppConfigService {

        @GET
        fun fetchConfig(@Url baseUrl: String): Observable<ApiResponse<CompanyWhitelist>>
    }
}

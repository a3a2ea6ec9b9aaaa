/*
 * Keeps one shared list of domain fragments fetched from a remote config service and uses it to
 * decide whether a web URL should be taken over instead of following the default navigation.
 * requestDomains runs at most one fetch at a time, replaces the list only on a successful response
 * and stops trying after three errors, while isAllowedUrl reads whatever list is stored. Until a
 * list arrives, any non-empty URL outside the own-domain and error-page cases is accepted.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * 请求黑名单的管理类
 */
public class JumpLinkDomainManager {
    private static JumpLinkDomainManager instance;

    /**
     * 默认为空
     */
    private List<String> domainList = null;

    /**
     * Set just before the request and cleared in both callbacks, so a call made while a fetch is
     * pending returns without sending another.
     */
    private volatile boolean loading = false;

    private AtomicInteger failCount = new AtomicInteger(0);
    private ApiDefinitions.AppConfigService jumpLinkApi;

    public static JumpLinkDomainManager getInstance() {
        if (instance == null) {
            instance = new JumpLinkDomainManager();
        }
        return instance;
    }

    public void requestDomains() {
        if (loading) {
            return;
        }
        // The error count is never reset, so once three fetches have failed no later call sends a
        // request.
        if (failCount.get() >= 3) {
            return;
        }
        // The service is built once from the configured address and reused for later calls.
        if (jumpLinkApi == null) {
            jumpLinkApi = ApiServiceCreator.createService(
                    ResourceUrlManager.getStringByIdStatic(R.string.jump_link_domain),
                    ApiDefinitions.AppConfigService.class
            );
        }
        loading = true;
        SubscribeHelper.subscribe(
                jumpLinkApi.fetchConfig(ResourceUrlManager.getStringByIdStatic(R.string.jump_link_domain)),
                new CallbackSubscriber.Callback<ApiResponse<CompanyWhitelist>>() {
                    @Override
                    public void onSuccess(ApiResponse<CompanyWhitelist> response) {
                        // A null, unsuccessful or result-less response keeps the previous list but
                        // still clears the loading flag.
                        if (response != null && response.isSuccess() && response.getResult() != null) {
                            domainList = response.getResult().getWhitelist();
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        loading = false;
                        failCount.incrementAndGet();
                    }
                }
        );
    }

    public boolean isDomainListEmpty() {
        return domainList == null || domainList.isEmpty();
    }

    /**
     * 判断是不是需要接管的网址，默认url不在黑名单内就是需要接管的。
     *
     * @return true 是需要接管的，false 是不需要接管的
     */
    public boolean isAllowedUrl(String viewUrl) {
        //是空则不接管，要使用默认的跳转
        if (TextUtils.isEmpty(viewUrl)) {
            return false;
        }
        //如果是自有域名也走默认的跳转
        if (viewUrl.contains("company.example")) {
            return false;
        }
        //错误页面默认跳转
        if (viewUrl.contains("android_asset/webview_error")) {
            return false;
        }
        if (domainList == null || domainList.isEmpty()) {
            return true;
        }
        // Entries match as substrings anywhere in the URL, so an entry equal to a host also
        // matches its subdomains and any path or query holding that text.
        for (String url : domainList) {
            if (viewUrl.contains(url)) {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for me.jessyan:retrofit-url-manager (relocated): an OkHttp interceptor that sends every request made against the client's base URL to the global domain set by setGlobalDomain.
package com.lorlenix.me.jessyan.retrofiturlmanager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitUrlManager implements Interceptor {
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private volatile HttpUrl baseUrl;
    private volatile HttpUrl globalDomain;

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    /** Adds the interceptor; requests whose scheme, host and port are those of baseUrl are redirected. */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder, String baseUrl) {
        this.baseUrl = HttpUrl.get(baseUrl);
        return builder.addInterceptor(this);
    }

    public void setGlobalDomain(String globalDomain) {
        this.globalDomain = HttpUrl.get(globalDomain);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        HttpUrl base = baseUrl;
        HttpUrl domain = globalDomain;
        if (base != null && domain != null && url.scheme().equals(base.scheme())
                && url.host().equals(base.host()) && url.port() == base.port()) {
            HttpUrl newUrl = url.newBuilder().scheme(domain.scheme()).host(domain.host()).port(domain.port()).build();
            request = request.newBuilder().url(newUrl).build();
        }
        return chain.proceed(request);
    }
}

/*
 * Each public method wraps its string body with json() and hands the call to send(), so every
 * endpoint shares one JSON POST path, one scheduler pair and one OkHttp client. The singleton is
 * built on the first getInstance call. That constructor reads the saved base-URL index from
 * SpUtils, so ResourceUtils.init must already have run and BaseUrlLists must already be filled.
 * After that, changing BaseUrlLists has no effect on the existing instance. Relative endpoints
 * resolve against the chosen base URL, while redirectInit and testReport pass full URLs through
 * the generic post endpoint.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;
import sdk.core.app.config.AppConfig;

/**
 * The SDK's HTTP client. Each call posts a JSON body built by RequestUtils; the request runs on
 * an io thread and the observer is called on the Android main looper. The base URL in use is the
 * global domain of RetrofitUrlManager, first taken from BaseUrlLists at the saved index.
 */
public class RetrofitUtils {
    /** Server base URLs, each ending in "/"; init fails over along this list. */
    public static List<String> BaseUrlLists = new ArrayList<>();

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Executor that posts each task to the main looper's queue through a new Handler per task, so
     * results are always delivered on a later loop turn, even when the subscription was made on
     * the main thread.
     */
    private static final Scheduler MAIN = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));
    /**
     * volatile is needed for the double-checked locking in getInstance; without it, another thread
     * could see the reference before the constructor's writes to api are visible.
     */
    private static volatile RetrofitUtils sInstance;

    /**
     * Built once in the constructor; every request of this instance goes through this proxy and
     * its OkHttp client.
     */
    private final Api api;

    /**
     * Paths have no leading slash, so Retrofit appends them under the base URL's last "/"; a base
     * ending in ".../api/" sends init to ".../api/init".
     */
    interface Api {
        @POST("init")
        Observable<ResponseBody> init(@Body RequestBody body);

        @POST
        Observable<ResponseBody> post(@Url String url, @Body RequestBody body);

        @POST("apl")
        Observable<ResponseBody> sendApl(@Body RequestBody body);

        /**
         * The {type} segment is filled from loginType and URL-encoded; loginType "phone" posts to
         * the base URL plus "login/phone".
         */
        @POST("login/{type}")
        Observable<ResponseBody> login(@Path("type") String type, @Body RequestBody body);

        @POST("register")
        Observable<ResponseBody> register(@Body RequestBody body);

        @POST("sms/code")
        Observable<ResponseBody> getVerificationCode(@Body RequestBody body);

        @POST("pwd/recover")
        Observable<ResponseBody> recoverPwd(@Body RequestBody body);

        @POST("phone/bind")
        Observable<ResponseBody> bindPhone(@Body RequestBody body);

        @POST("real_name")
        Observable<ResponseBody> realName(@Body RequestBody body);

        @POST("wx/bind")
        Observable<ResponseBody> wxBind(@Body RequestBody body);

        @POST("order/check")
        Observable<ResponseBody> checkOrderState(@Body RequestBody body);

        @POST("order/create")
        Observable<ResponseBody> createOrder(@Body RequestBody body);

        @POST("role")
        Observable<ResponseBody> sendRoleInfo(@Body RequestBody body);

        @POST("event")
        Observable<ResponseBody> reportEvent(@Body RequestBody body);
    }

    public static RetrofitUtils getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two racing threads from both constructing it.
        if (sInstance == null) {
            synchronized (RetrofitUtils.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitUtils();
                }
            }
        }
        return sInstance;
    }

    private RetrofitUtils() {
        // If the constructor throws, the exception leaves getInstance and sInstance stays null, so
        // a later call retries once the list is filled.
        if (BaseUrlLists.isEmpty()) {
            throw new IllegalStateException("RetrofitUtils.BaseUrlLists is empty");
        }
        String savedIndex = SpUtils.getInstance().getString("base_url_index");
        // A missing or non-numeric saved value falls back to 0: "2" gives 2, "" and "a1" give 0.
        int index = TextUtils.isEmpty(savedIndex) || !TextUtils.isDigitsOnly(savedIndex) ? 0 : Integer.parseInt(savedIndex);
        // An index past the end also falls back to the first entry: a saved "3" with two URLs uses
        // index 0.
        String baseUrl = BaseUrlLists.get(index < BaseUrlLists.size() ? index : 0);
        RetrofitUrlManager.getInstance().setGlobalDomain(baseUrl);
        // RetrofitUrlManager's with() configures the builder so that request hosts can be swapped
        // at runtime. Connect waits up to 10 s and read up to 15 s.
        OkHttpClient client = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder(), baseUrl)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        // Retrofit's baseUrl rejects a URL whose path does not end in "/", so every BaseUrlLists
        // entry needs the trailing slash.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    private static RequestBody json(String body) {
        return RequestBody.create(JSON, body);
    }

    private static void send(Observable<ResponseBody> call, Observer<ResponseBody> observer) {
        // subscribeOn runs the HTTP call on an io thread, and observeOn moves onNext, onError and
        // onComplete to MAIN. No Disposable is kept here, so cancelling is left to the observer.
        call.subscribeOn(Schedulers.io()).observeOn(MAIN).subscribe(observer);
    }

    public void init(String body, Observer<ResponseBody> observer) {
        send(api.init(json(body)), observer);
    }

    /** Init posted to the full URL the server redirected to. */
    public void redirectInit(String url, String body, Observer<ResponseBody> observer) {
        send(api.post(url, json(body)), observer);
    }

    public void sendApl(String body, Observer<ResponseBody> observer) {
        send(api.sendApl(json(body)), observer);
    }

    public void login(String body, String loginType, Observer<ResponseBody> observer) {
        send(api.login(loginType, json(body)), observer);
    }

    public void register(String body, Observer<ResponseBody> observer) {
        send(api.register(json(body)), observer);
    }

    public void getVerificationCode(String body, Observer<ResponseBody> observer) {
        send(api.getVerificationCode(json(body)), observer);
    }

    public void recoverPwd(String body, Observer<ResponseBody> observer) {
        send(api.recoverPwd(json(body)), observer);
    }

    public void bindPhone(String body, Observer<ResponseBody> observer) {
        send(api.bindPhone(json(body)), observer);
    }

    public void realName(String body, Observer<ResponseBody> observer) {
        send(api.realName(json(body)), observer);
    }

    public void wxBind(String body, Observer<ResponseBody> observer) {
        send(api.wxBind(json(body)), observer);
    }

    public void checkOrderState(String body, Observer<ResponseBody> observer) {
        send(api.checkOrderState(json(body)), observer);
    }

    public void createOrder(String body, Observer<ResponseBody> observer) {
        send(api.createOrder(json(body)), observer);
    }

    /** Posted to "test/report" under the test-report base URL (init settings, else the saved one). */
    public void testReport(String body, Observer<ResponseBody> observer) {
        // A non-empty AppConfig.testReportUrl wins. Otherwise the value saved under
        // "BaseUrlTestReport" is used, which is "" if nothing was ever saved.
        String base = !TextUtils.isEmpty(AppConfig.testReportUrl) ? AppConfig.testReportUrl : SpUtils.getInstance().getString("BaseUrlTestReport");
        // HttpUrl.get throws IllegalArgumentException for a base that is not a well-formed http(s)
        // URL, before anything is sent. resolve keeps the trailing-slash rule: ".../api/" gives
        // ".../api/test/report", but ".../api" gives ".../test/report".
        send(api.post(HttpUrl.get(base).resolve("test/report").toString(), json(body)), observer);
    }

    public void sendRoleInfo(String body, Observer<ResponseBody> observer) {
        send(api.sendRoleInfo(json(body)), observer);
    }

    public void reportEvent(String body, Observer<ResponseBody> observer) {
        send(api.reportEvent(json(body)), observer);
    }
}

/*
 * Holds, as a single instance, two RemoteStore services generated by Retrofit: the main API, whose
 * client carries the persistent cookie jar, and a geo service on a plain client. The constructor
 * picks production or staging URLs from the app's version code and builds both services.
 * setProduction switches the environment, clears cookies and rebuilds both. The cookie cache and
 * persistor fields are shared by the cookie jar and by the clear and query helpers, so changes
 * made through the helpers are what the client sends next. Async callbacks from both services are
 * delivered on the Android main thread.
 */
package dd.solverio.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import dd.solverio.common.AppContextHolder;

import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RemoteStoreManager {

    /**
     * Field initializers run before the constructor, so the cookie stores exist before
     * selectEnvironment builds the clients, and AppContextHolder must already hold a context when
     * this class is first loaded.
     */
    private final static RemoteStoreManager INSTANCE = new RemoteStoreManager();
    private RemoteStore store, geoStore;
    private OkHttpClient cookieClient, plainClient;
    private String cookieKey = "pref_http_cookie";
    /**
     * The production URLs can be overridden through system properties, while the staging URLs are
     * fixed.
     */
    private String prodUrl = System.getProperty("solverio.api.url", "https://api.dialstore.example");
    private String stagingUrl = "https://api.stg.dialstore.example";
    private String prodBgUrl = System.getProperty("solverio.bg.url", "https://images.imagehub.example");
    private String stagingBgUrl = "https://staging.images.imagehub.example";
    private boolean production = true;
    private String baseUrl = "";
    private String bgUrl = "";

    private CookieCache cookieCache = new SetCookieCache();
    private CookiePersistor cookiePersistor = new SharedPrefsCookiePersistor(AppContextHolder.getContext());

    public static RemoteStoreManager getInstance() {
        return INSTANCE;
    }

    private RemoteStoreManager() {
        selectEnvironment();
    }

    private Retrofit buildApiRetrofit() {

        // Each rebuild replaces the client, but the new cookie jar reuses the same cache and
        // persistor, so cookies carry over.
        this.cookieClient = buildCookieClient();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(cookieClient)
                .addConverterFactory(new ApiConverterFactory())
                .addCallAdapterFactory(new ExecutorCallAdapterFactory(new MainThreadExecutor()))
                .build();
    }

    private Retrofit buildGeoRetrofit() {

        this.plainClient = buildPlainClient();
        // The geo service reads its base URL from a system property with a default, and its client
        // sends no cookies.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("solverio.geo.url", "http://ip-api.com"))
                .client(this.plainClient)
                .addConverterFactory(new ApiConverterFactory())
                .addCallAdapterFactory(new ExecutorCallAdapterFactory(new MainThreadExecutor()))
                .build();
    }

    /**
     * The result is the client from the most recent rebuild, so a reference taken before
     * setProduction still points to the old client.
     */
    public OkHttpClient getCookieClient() {
        return this.cookieClient;
    }

    private OkHttpClient buildCookieClient() {

        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .cookieJar(new PersistentCookieJarAdapter(this.cookieCache, this.cookiePersistor))
                .build();
    }

    private OkHttpClient buildPlainClient() {

        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }
    
    /**
     * Keeps only cookies whose name equals one of the arguments: with cached cookies a and c and
     * arguments "a" and "b", only a survives. With no arguments, every cookie is removed.
     */
    public void clearCookiesExcept(String... cookieNameKeepers) {
        HashSet<Cookie> cookiesToKeep = new HashSet<>();
        for (Cookie cookie : this.cookieCache) {
            for (String cookieNameKeeper : cookieNameKeepers) {
                if (org.apache.commons.lang3.StringUtils.equals(cookie.name(), cookieNameKeeper)) {
                    cookiesToKeep.add(cookie);
                }
            }
        }
        // Both stores are emptied before the kept cookies are written back, so memory and disk end
        // up holding the same set.
        this.cookieCache.clear();
        this.cookiePersistor.clear();
        this.cookieCache.addAll(cookiesToKeep);
        this.cookiePersistor.saveAll(cookiesToKeep);
    }
    
    public void clearCookies() {
        
        this.cookieCache.clear();
        this.cookiePersistor.clear();
    }

    public boolean hasCookie(String cookieName) {
        
        // Matches by name only, ignoring domain and expiry, so an expired cookie counts until
        // loadForRequest purges it.
        for (Cookie cookie : this.cookieCache) {
            if (org.apache.commons.lang3.StringUtils.equals(cookie.name(), cookieName)) {
                return true;
            }
        }
        
        return false;
    }

    public RemoteStore getStore() {
        return store;
    }

    public RemoteStore getGeoStore() {
        return geoStore;
    }

    private void selectEnvironment() {

        if (isStagingBuild()) {
            this.baseUrl = stagingUrl;
            this.bgUrl = stagingBgUrl;
            this.production = false;
        }
        else {
            this.baseUrl = prodUrl;
            this.bgUrl = prodBgUrl;
            this.production = true;
        }

        // Both services are built once here, from the URLs chosen above.
        this.store = buildApiRetrofit().create(RemoteStore.class);
        this.geoStore = buildGeoRetrofit().create(RemoteStore.class);

    }

    public void setProduction(boolean use) {

        if(use) {
            baseUrl = prodUrl;
            bgUrl = prodBgUrl;
            production = true;
        }
        else {
            baseUrl = stagingUrl;
            bgUrl = stagingBgUrl;
            production = false;
        }

        // Cookies are cleared before the rebuild, so a session from the previous environment is
        // not sent to the new one.
        clearCookies();
        this.store = buildApiRetrofit().create(RemoteStore.class);
        this.geoStore = buildGeoRetrofit().create(RemoteStore.class);
    }

    // Odd version codes mark staging builds.
    public boolean isStagingBuild() {
        boolean result = false;
        // Any exception, such as a missing context, leaves the result false, which selects
        // production. A version code of 41 gives 41 % 2 = 1 and means staging, while 42 means
        // production.
        try {
            Context ctx = AppContextHolder.getContext();
            PackageInfo ctxInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int verCode = ctxInfo.versionCode;
            result = (verCode % 2) != 0;
        } catch (Exception e) {}

        return result;
    }


    public String getBaseUrl() {
        return this.baseUrl;
    }

    public String getBgUrl() {
        return this.bgUrl;
    }

    public boolean isProduction() {
        return this.production;
    }

    /**
     * Runs the task inline when the caller is already on the main thread, and otherwise posts it
     * to a main-looper Handler. On the main thread, the callback therefore finishes before execute
     * returns.
     */
    private class MainThreadExecutor implements Executor {
        Handler handler = new Handler(Looper.getMainLooper());
        @Override public void execute(Runnable runnable) {

            if(Thread.currentThread() == Looper.getMainLooper().getThread())
                runnable.run();
            else
                handler.post(runnable);

        }
    }
}

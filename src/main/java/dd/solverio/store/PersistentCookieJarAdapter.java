/*
 * Acts as an OkHttp cookie jar backed by an in-memory cache and a persistor. The constructor seeds
 * the cache from persisted cookies. saveFromResponse rewrites incoming cookies and writes them to
 * both stores. loadForRequest drops expired cookies from both stores and returns the ones that
 * match the URL. Both methods are synchronized on the instance.
 */
package dd.solverio.store;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieJarAdapter implements ClearableCookieJar {

    private CookieCache cache;
    private CookiePersistor persistor;

    public PersistentCookieJarAdapter(CookieCache cache, CookiePersistor persistor) {

        this.cache = cache;
        this.persistor = persistor;
        // Seeding the cache here lets cookies from earlier sessions go out with the first request.
        this.cache.addAll(persistor.loadAll());
    }

    // Cookies are stored host-only with path "/", keeping only name, value and expiry.
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        List<Cookie> normalizedCookie = new ArrayList<>();

        for(Cookie cookie : cookies) {

            final Cookie cookieNew = new Cookie.Builder()
                    .name(cookie.name())
                    .value(cookie.value())
                    .expiresAt(cookie.expiresAt())
                    .hostOnlyDomain(cookie.domain())
                    .path("/")
                    .build();

            normalizedCookie.add(cookieNew);
        }

        cache.addAll(normalizedCookie);
        persistor.saveAll(normalizedCookie);
    }

    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookiesToRemove = new ArrayList<>();
        List<Cookie> validCookies = new ArrayList<>();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie currentCookie = it.next();
            // Expired cookies leave the cache through the iterator and the persistor after the
            // loop, while unexpired cookies for other URLs stay cached.
            if (isExpired(currentCookie)) {
                cookiesToRemove.add(currentCookie);
                it.remove();
            } else if (currentCookie.matches(url)) {
                validCookies.add(currentCookie);
            }
        }
        persistor.removeAll(cookiesToRemove);
        return validCookies;
    }

    private static boolean isExpired(Cookie cookie) {
        // Expiry is compared in epoch milliseconds, so a cookie whose expiry equals the current
        // instant still counts as valid.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

}

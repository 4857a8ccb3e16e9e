// Stand-in for PersistentCookieJar's cookie-jar type (the library is not served).
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
}

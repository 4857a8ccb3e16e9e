/*
 * Retrofit interface for a background-image service; each call is marked for object-result
 * handling and returns the raw response body.
 */
package dd.solverio.store;

import dd.solverio.store.annotation.ObjectResultMarker;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface OgqRemoteStore {

    @ObjectResultMarker
    @GET("api/v4/backgrounds")
    Call<ResponseBody> getRecentBack();

    @ObjectResultMarker
    @GET("api/v4/tags/{tagName}/backgrounds")
    Call<ResponseBody> searchToOgqBack(@Path("tagName") String tagName);

    @ObjectResultMarker
    @POST("api/v4/tags/search")
    Call<ResponseBody> SearchTagToOgqBack(@Body HashMap<String, String> body);

    @ObjectResultMarker
    @GET
    Call<ResponseBody> getDynamicUrl(
            @Url String dynamicURL
    );
}

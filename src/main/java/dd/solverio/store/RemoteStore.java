/*
 * Retrofit interface listing the app's server calls for brands, categories, designers, help, home
 * layout, watch faces, reviews, promotions, login, purchases, device and watch info, likes,
 * configuration, push and stats. Most return types match a converter in
 * ResponseBodyConverterFactory: lists of Realm objects under RealmClassFlag, JSONArray under
 * ArrayResultMarker, JSONObject or a raw body under ObjectResultMarker, and Integer result codes
 * under CodeResultMarker. Several paths are declared twice, differing only in the RealmClassFlag
 * enabled value or in the query they send.
 */
package dd.solverio.store;

import dd.solverio.data.realm.BrandRealmObject;
import dd.solverio.data.realm.CategoryRealmObject;
import dd.solverio.data.realm.DesignerRealmObject;
import dd.solverio.data.realm.HelpRealmObject;
import dd.solverio.data.realm.ReviewRealmObject;
import dd.solverio.data.realm.WatchFaceRealmObject;
import dd.solverio.store.annotation.ArrayResultMarker;
import dd.solverio.store.annotation.CodeResultMarker;
import dd.solverio.store.annotation.ObjectResultMarker;
import dd.solverio.store.annotation.RealmClassFlag;
import dd.solverio.store.annotation.RealmClass;
import dd.solverio.store.annotation.RealmMarker;
import dd.solverio.store.annotation.ValueClass;
import dd.solverio.ui.dialog.PopupNotice;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RemoteStore {


    /**
     * The WithClean variants differ from their plain twins only by enabled = true on
     * RealmClassFlag; both hit the same path with the same uuid query.
     */
    @RealmClassFlag(realmClass = BrandRealmObject.class, enabled = true)
    @GET("v1/activity/brandInfo/list")
    Call<List<BrandRealmObject>> requestBrandWithClean(
            @Query("uuid") String uuid
    );

    @RealmClassFlag(realmClass = BrandRealmObject.class, enabled = false)
    @GET("v1/activity/brandInfo/list")
    Call<List<BrandRealmObject>> requestBrand(
            @Query("uuid") String uuid
    );

    @RealmClassFlag(realmClass = CategoryRealmObject.class, enabled = true)
    @GET("v1/activity/category/list")
    Call<List<CategoryRealmObject>> requestCategoryWithClean(
            @Query("uuid") String uuid
    );

    @RealmClassFlag(realmClass = CategoryRealmObject.class, enabled = false)
    @GET("v1/activity/category/list")
    Call<List<CategoryRealmObject>> requestCategory(
            @Query("uuid") String uuid
    );

    /**
     * Here the plain request is declared before its WithClean twin; the pair still differs only in
     * the enabled flag.
     */
    @RealmClassFlag(realmClass = DesignerRealmObject.class, enabled = false)
    @GET("v1/activity/designer/list")
    Call<List<DesignerRealmObject>> requestDesigner(
            @Query("uuid") String uuid,
            @Query("productType") String productType
    );

    @RealmClassFlag(realmClass = DesignerRealmObject.class, enabled = true)
    @GET("v1/activity/designer/list")
    Call<List<DesignerRealmObject>> requestDesignerWithClean(
            @Query("uuid") String uuid,
            @Query("productType") String productType
    );

    /**
     * Help has a single declaration, with enabled = true and an extra lang query.
     */
    @RealmClassFlag(realmClass = HelpRealmObject.class, enabled = true)
    @GET("v1/activity/help/list")
    Call<List<HelpRealmObject>> requestHelp(
            @Query("uuid") String uuid,
            @Query("productType") String productType,
            @Query("lang") String lang
    );

    /**
     * Typed as a plain JSONArray, so the home composition comes back as parsed JSON instead of as
     * Realm objects.
     */
    @ArrayResultMarker
    @GET("v1/activity/home/composition/v2")
    Call<JSONArray> requestHome(
            @Query("uuid") String uuid,
            @Query("productType") String productType
    );

    /**
     * The product type goes out as product_type here, unlike the productType name used by brand,
     * designer and home calls; Retrofit leaves a null artistId or lang out of the URL, while
     * limit, an int, is always sent.
     */
    @RealmClassFlag(realmClass = WatchFaceRealmObject.class, enabled = true)
    @GET("v1/activity/watchface/list")
    Call<List<WatchFaceRealmObject>> requestWatchfaceListWithClean (
            @Query("uuid") String uuid,
            @Query("artistId") String artistId,
            @Query("product_type") String productType,
            @Query("limit") int limit,
            @Query("lang") String lang
    );

    @RealmClassFlag(realmClass = WatchFaceRealmObject.class, enabled = false)
    @GET("v1/activity/watchface/list")
    Call<List<WatchFaceRealmObject>> requestWatchfaceList (
            @Query("uuid") String uuid,
            @Query("artistId") String artistId,
            @Query("product_type") String productType,
            @Query("limit") int limit,
            @Query("lang") String lang
    );

    /**
     * Same watch face list path, filtered by objectId and typed as JSONArray instead of a Realm
     * list.
     */
    @ArrayResultMarker
    @GET("v1/activity/watchface/list")
    Call<JSONArray> requestWatchfaceForLDW (
            @Query("uuid") String uuid,
            @Query("product_type") String productType,
            @Query("objectId") String objectId
    );

    /**
     * Single-object form of the review list path, looked up by objectId; the type is one
     * ReviewRealmObject, not a list.
     */
    @RealmClass(realmClass = ReviewRealmObject.class)
    @GET("v1/activity/review/list")
    Call<ReviewRealmObject> getReviewItem(
            @Query("uuid") String uuid,
            @Query("objectId") String objectId
    );

    /**
     * Queries the same review path by watchface instead of objectId and returns the result as a
     * list.
     */
    @RealmClassFlag(realmClass = ReviewRealmObject.class, enabled = true)
    @GET("v1/activity/review/list")
    Call<List<ReviewRealmObject>> getReviewList(
            @Query("uuid") String uuid,
            @Query("watchface") String watchface
    );

    /**
     * A GET carrying the review text in the query string; Retrofit URL-encodes content, and a null
     * parent drops that parameter.
     */
    @CodeResultMarker
    @GET("v1/activity/review/create")
    Call<Integer> createReview(
            @Query("uuid") String uuid,
            @Query("content") String content,
            @Query("watchface") String watchface,
            @Query("parent") String parent
    );

    /**
     * Update sends objectId plus the same fields as create; the Integer carries the envelope's
     * code rather than a result.
     */
    @CodeResultMarker
    @GET("v1/activity/review/update")
    Call<Integer> updateReviewItem(
            @Query("uuid") String uuid,
            @Query("objectId") String objectId,
            @Query("content") String content,
            @Query("watchface") String watchface,
            @Query("parent") String parent
    );

    @CodeResultMarker
    @GET("v1/activity/review/delete")
    Call<Integer> deleteReviewItem(
            @Query("uuid") String uuid,
            @Query("objectId") String objectId
    );

    @ObjectResultMarker
    @GET("v1/activity/promotionUser/check")
    Call<JSONObject> checkPromotionCode(
            @Query("uuid") String uuid,
            @Query("code") String code
    );

    /**
     * checkPromotionCode returns the result object, while this call returns only the code.
     */
    @CodeResultMarker
    @GET("v1/activity/promotionUser/create")
    Call<Integer> registerPromotionCode(
            @Query("uuid") String uuid,
            @Query("code") String code
    );

    @RealmMarker
    @GET("v1/push/pushtoken/create")
    Call<Void> registerPushToken(
            @Query("uuid") String uuid,
            @Query("pushToken") String pushToken,
            @Query("country") String country,
            @Query("language") String language,
            @Query("timezone") String timezone);

    @ObjectResultMarker
    @GET("v1/auth/sessionCheck")
    Call<JSONObject> snsSessionCheck(
            @Query("uuid") String uuid
    );

    /**
     * Shares the v1/auth/login path with snsLogin; only the query parameters differ, keyHash here
     * versus snsCd, snsId and snsAccessToken there.
     */
    @ObjectResultMarker
    @GET("v1/auth/login")
    Call<JSONObject> guestLogin(
            @Query("uuid") String uuid,
            @Query("keyHash") String keyHash
    );

    @ObjectResultMarker
    @GET("v1/auth/login")
    Call<JSONObject> snsLogin(
            @Query("uuid") String uuid,
            @Query("snsCd") String snsCd,
            @Query("snsId") String snsId,
            @Query("snsAccessToken") String snsAccessToken);

    @ObjectResultMarker
    @GET("v1/auth/logout")
    Call<JSONObject> snsLogout(
            @Query("uuid") String uuid,
            @Query("neoidAccessToken") String neoidAccessToken
    );

    @ArrayResultMarker
    @GET("v1/activity/purchaseInfo/list")
    Call<JSONArray> getPurchaseInfo(
            @Query("uuid") String uuid
    );

    /**
     * Every order field, orderTime included, is sent as a string query parameter.
     */
    @CodeResultMarker
    @GET("v1/activity/purchaseInfo/upSert")
    Call<Integer> setPurchaseInfo(
            @Query("uuid") String uuid,
            @Query("productType") String productType,
            @Query("itemId") String itemId,
            @Query("itemType") String itemType,
            @Query("orderId") String orderId,
            @Query("orderToken") String orderToken,
            @Query("orderStatus") String orderStatus,
            @Query("orderTime") String orderTime
    );

    /**
     * appVersionCode is the only int here; the other fields are strings, and any that are null are
     * omitted from the URL.
     */
    @CodeResultMarker
    @GET("v1/activity/user/updateAddtionalInfo")
    Call<Integer> sendDeviceInfo(
            @Query("uuid") String uuid,
            @Query("appVersion") String appVersion,
            @Query("appVersionCode") int appVersionCode,
            @Query("manufacturer") String manufacturer,
            @Query("model") String model,
            @Query("product") String product,
            @Query("osType") String osType,
            @Query("osVersion") String osVersion,
            @Query("locale") String locale,
            @Query("timeZone") String timeZone,
            @Query("referrer") String referrer
    );

    @CodeResultMarker
    @GET("v1/activity/watchDevice/upSert")
    Call<Integer> sendWatchInfo(
            @Query("uuid") String uuid,
            @Query("watchDeviceUuid") String watchDeviceUuid,
            @Query("watchManufacturer") String watchManufacturer,
            @Query("watchModel") String watchModel,
            @Query("watchProduct") String watchProduct,
            @Query("watchOsType") String watchOsType,
            @Query("watchOsVersion") String watchOsVersion,
            @Query("watchAppVersion") String watchAppVersion,
            @Query("watchServiceVersion") String watchServiceVersion,
            @Query("watchBrand") String watchBrand
    );

    @ArrayResultMarker
    @GET("v1/activity/config/list")
    Call<JSONArray> getConfig(
            @Query("uuid") String uuid,
            @Query("type") String type,
            @Query("lang") String lang
    );

    @CodeResultMarker
    @GET("v1/activity/like/create")
    Call<Integer> createLike(
            @Query("uuid") String uuid,
            @Query("type") String type,
            @Query("target") String target
    );

    @CodeResultMarker
    @GET("v1/activity/like/delete")
    Call<Integer> deleteLike(
            @Query("uuid") String uuid,
            @Query("type") String type,
            @Query("target") String target
    );

    @ArrayResultMarker
    @GET("v1/activity/like/list")
    Call<JSONArray> getLikeList(
            @Query("uuid") String uuid,
            @Query("neoId") String neoId
    );

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment of the base URL, unlike the relative v1 paths. FormUrlEncoded sends the fields as a
     * form body, with the boolean written as true or false.
     */
    @RealmMarker
    @FormUrlEncoded
    @POST("/v1/activity/config/is-watch-type")
    Call<Void> sendUserChoiceInfo(
            @Field("uuid") String uuid,
            @Field("isWatchType") boolean isWatchType
    );

    @RealmMarker
    @FormUrlEncoded
    @POST("/v1/activity/config/privacy-agree")
    Call<Void> sendPolicy(
            @Field("uuid") String uuid
    );

    /**
     * Same path as sendUserChoiceInfo but read with GET and a uuid query; typed as JSONObject,
     * unlike the Void calls that share its RealmMarker.
     */
    @RealmMarker
    @GET("/v1/activity/config/is-watch-type")
    Call<JSONObject> getUserChoiceInfo(
            @Query("uuid") String uuid
    );

    /**
     * Returns a list of a plain value class named through ValueClass rather than a Realm class.
     */
    @ValueClass(valueClass = PopupNotice.class)
    @GET("v1/activity/popupNotice/list")
    Call<List<PopupNotice>> getPopupNoticeList(
            @Query("uuid") String uuid,
            @Query("version") int version
    );

    /**
     * PUT to a root-relative path with objectId filled into the URL and the share details sent as
     * form fields.
     */
    @ObjectResultMarker
    @FormUrlEncoded
    @PUT("/sharedObjects/watchfaces/{objectId}")
    Call<JSONObject> getShareURL(
            @Path("objectId") String objectId,
            @Field("title") String title,
            @Field("author") String author,
            @Field("previewUrl") String previewUrl,
            @Field("isLiveWatch") boolean isLiveWatch
    );

    @RealmMarker
    @GET("v1/push/receive/create")
    Call<Void> receivePushCallback(
            @Query("uuid") String uuid,
            @Query("pushToken") String pushToken,
            @Query("no") int no
    );

    /**
     * isFree reaches the server as the text true or false, and date goes out as whatever string
     * the caller passes.
     */
    @RealmMarker
    @GET("v1/stats/createStat")
    Call<Void> sendStat(
            @Query("uuid") String uuid,
            @Query("action") String action,
            @Query("from") String from,
            @Query("itemId") String itemId,
            @Query("itemName") String itemName,
            @Query("isFree") boolean isFree,
            @Query("orderId") String orderId,
            @Query("date") String date
    );

    @RealmMarker
    @GET("v1/push/setting/create")
    Call<Void> setPushEnableInfo(
            @Query("uuid") String uuid,
            @Query("pushToReceive") String pushToReceive
    );

    /**
     * Root-relative like the config calls, so it ignores any path in the base URL.
     */
    @ObjectResultMarker
    @GET("/v1/push/setting/info")
    Call<JSONObject> getPushEnableInfo(
            @Query("uuid") String uuid
    );

    /**
     * Relative path json with no uuid; the raw ResponseBody is returned, so the caller parses it.
     */
    @ObjectResultMarker
    @GET("json")
    Call<ResponseBody> getTimeZone();

    /**
     * The Java parameter profileCd goes out under the query name profile.
     */
    @CodeResultMarker
    @GET("v1/auth/profileUpdate")
    Call<Integer> updateProfile(
            @Query("uuid") String uuid,
            @Query("profile") String profileCd,
            @Query("email") String email,
            @Query("gender") String gender,
            @Query("name") String name
    );
}

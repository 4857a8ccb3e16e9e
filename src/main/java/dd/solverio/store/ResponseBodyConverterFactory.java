/*
 * Supplies Retrofit converters that read the server's JSON envelope, a code plus a result, and
 * turn it into strings, JSON arrays or objects, integer codes, Gson-built lists, or rows saved to
 * the default Realm. Each converter has its body read and logged once in the shared convert step,
 * then its parseBody picks one of the base class's envelope parsers. A code other than success
 * raises ApiException, while malformed JSON is logged and yields null or -1. The Realm converters
 * upsert rows in one transaction and return detached copies, optionally deleting local rows the
 * response no longer lists.
 */
package dd.solverio.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import dd.solverio.common.util.WmLogger;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmObjectSchema;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class ResponseBodyConverterFactory {

    /**
     * Shared by every GsonListConverter; Date fields are routed through JsonDateDeserializer,
     * other fields use Gson defaults.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDateDeserializer())
            .create();

    private static class JsonDateDeserializer implements JsonDeserializer<Date> {
        /**
         * SimpleDateFormat is not thread-safe, which is why parseDate is synchronized; the pattern
         * wants a numeric zone offset such as +0900 after the seconds.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            return parseDate(json, typeOfT, context);
        }

        public synchronized Date parseDate(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            final JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();

            String dateString = jsonPrimitive.getAsString();
            Date date = null;

            // An unparseable string only prints a stack trace and leaves the field null instead of
            // failing the whole object.
            try {
                date = dateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return date;
        }
    }

    private abstract static class ApiResponseConverter<F> implements Converter<ResponseBody, F> {

        String tag;

        public ApiResponseConverter(String tag) {
            this.tag = tag;
        }

        @Override
        public final F convert(ResponseBody value) throws IOException {

            // string() reads the whole body and consumes it, so the text is kept here and passed
            // on rather than read again.
            String body = value.string();
            // Only the first 500 characters are logged; min keeps a shorter body from going past
            // its end.
            WmLogger.i(WmLogger.TAG.API, "Response : " + this.tag + " Body : " + org.apache.commons.lang3.StringUtils.substring(body, 0, Math.min(500, body.length())));

            return parseBody(body);
        }

        public abstract F parseBody(String body) throws IOException;

        /**
         * Expects an envelope with an integer code and a result array. A non-success code throws
         * ApiException with the tag in its message; a missing field or non-JSON text is logged and
         * returns null.
         */
        protected JSONArray parseArrayResult(String jsonString) throws IOException {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = json.getInt("code");

                ApiStore.ResultStatus status = ApiStore.ResultStatus.fromCode(code);
                if (status != ApiStore.ResultStatus.SUCCESS) {
                    throw new ApiStore.ApiException(code, "[" + tag + "] " + status.getMessage());
                }

                return json.getJSONArray("result");
            } catch (JSONException e) {
                WmLogger.e(WmLogger.TAG.BILLING, e);
            }
            return null;
        }
        /**
         * Same envelope check as parseArrayResult, but result must be an object.
         */
        protected JSONObject parseObjectResult(String jsonString) throws IOException {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = json.getInt("code");

                ApiStore.ResultStatus status = ApiStore.ResultStatus.fromCode(code);
                if (status != ApiStore.ResultStatus.SUCCESS) {
                    throw new ApiStore.ApiException(code, "[" + tag + "] " + status.getMessage());
                }

                return json.getJSONObject("result");
            } catch (JSONException e) {
                WmLogger.e(WmLogger.TAG.BILLING, e);
            }
            return null;
        }

        /**
         * Returns the code as is without checking for success, so a failure code reaches the
         * caller as a number; -1 means the body was not JSON or had no integer code.
         */
        protected int parseCode(String jsonString) throws IOException {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = json.getInt("code");

                return code;
            } catch (JSONException e) {
                WmLogger.e(WmLogger.TAG.BILLING, e);
            }
            return -1;
        }

        /**
         * getString also accepts a numeric or boolean result and returns its text; JSON errors
         * here print a stack trace and give null.
         */
        protected String parseStringResult(String jsonString) throws IOException {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = json.getInt("code");
                ApiStore.ResultStatus status = ApiStore.ResultStatus.fromCode(code);
                if (status != ApiStore.ResultStatus.SUCCESS) {
                    throw new ApiStore.ApiException(code, "[" + tag + "] " + status.getMessage());
                }

                return json.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class StringConverter extends ApiResponseConverter<String> {

        public StringConverter(String tag) {
            super(tag);
        }
        @Override
        public String parseBody(String convert) throws IOException {
            return parseString(convert);
        }
        public String parseString(String body) throws IOException {
            return parseStringResult(body);
        }
    }
    /**
     * The body is still read and logged by convert, but its content is discarded and the result is
     * always null.
     */
    public static class NullStringConverter extends ApiResponseConverter<String> {

        public NullStringConverter(String tag) {
            super(tag);
        }
        @Override
        public String parseBody(String convert) throws IOException {
            return null;
        }
        public String parseNull(String body) throws IOException {
            return null;
        }
    }
    public static class JsonArrayConverter extends ApiResponseConverter<JSONArray> {

        public JsonArrayConverter(String tag) {
            super(tag);
        }

        @Override
        public JSONArray parseBody(String convert) throws IOException {
            return parseJsonArray(convert);
        }
        public JSONArray parseJsonArray(String body) throws IOException {
            return parseArrayResult(body);
        }
    }

    public static class JsonObjectConverter extends ApiResponseConverter<JSONObject> {

        public JsonObjectConverter(String tag) {
            super(tag);
        }

        @Override
        public JSONObject parseBody(String convert) throws IOException {
            return parseJsonObject(convert);
        }
        public JSONObject parseJsonObject(String body) throws IOException {
            return parseObjectResult(body);
        }
    }

    /**
     * Wraps parseCode, so the Integer is the envelope's code, not its result.
     */
    public static class IntegerConverter extends ApiResponseConverter<Integer> {

        public IntegerConverter(String tag) {
            super(tag);
        }
        @Override
        public Integer parseBody(String convert) throws IOException {
            return parseInt(convert);
        }
        public Integer parseInt(String body) throws IOException {
            return parseCode(body);
        }
    }

    public static class GsonListConverter<T> extends ApiResponseConverter<List<T>> {

        Class itemClass;

        public GsonListConverter(String tag, Class realmClass) {
            super(tag);
            this.itemClass = realmClass;
        }

        @Override
        public List<T> parseBody(String convert) throws IOException {
            return parseList(convert);
        }
        public List<T> parseList(String body) throws IOException {
            try {
                JSONArray jsonArray = parseArrayResult(body);
                if (jsonArray != null) {

                    List<T> items = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString returns an object element's JSON text, which Gson then maps
                        // onto itemClass; elements Gson turns into null are skipped.
                        String objJson = jsonArray.getString(i);

                        Object object = gson.fromJson(objJson, itemClass);
                        if (object != null) {
                            items.add((T) object);
                        }
                    }

                    return items;
                }
            } catch (JSONException e) {
                WmLogger.e(WmLogger.TAG.API, e);
            }
            // Reached after a JSON error and also when parseArrayResult gave null, so both cases
            // yield null rather than an empty list.
            return null;
        }
    }

    public static class RealmObjectConverter<T extends RealmObject> extends ApiResponseConverter<T> {
        Class realmClass;

        @Override
        public T parseBody(String convert) throws IOException {
            return parseObject(convert);
        }

        RealmObjectConverter(String tag, Class realmClass) {
            super(tag);
            this.realmClass = realmClass;
        }

        /**
         * Only the first element of the result array is saved and returned; an empty array gives
         * null.
         */
        public T parseObject(String body) throws IOException {
            try {
                JSONArray resultArr = parseArrayResult(body);
                if (resultArr != null) {
                    if (resultArr.length() > 0) {
                        return saveObject(realmClass, resultArr.getJSONObject(0));
                    }
                }
            } catch (JSONException e) {
                WmLogger.e(WmLogger.TAG.API, e);
            }
            return null;
        }

        /**
         * Upserts one row inside its own transaction; on any exception the finally block rolls
         * back the upsert, closes the Realm and null is returned.
         */
        public T saveObject(Class realmClass, JSONObject object) {
            T ret = null;
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            try {
                RealmObject item = (RealmObject) realm.createOrUpdateObjectFromJson(realmClass, escapeStringValues(object));

                // return a copy detached from the Realm
                ret = (T) realm.copyFromRealm(item);
                realm.commitTransaction();
            } catch (Exception e) {
                WmLogger.e(WmLogger.TAG.API, e);
            } finally {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
            return ret;
        }
    }

    public static class RealmListConverter<T extends RealmObject> extends ApiResponseConverter<List<T>> {

        Class realmClass;
        private boolean deleteStale = false;

        @Override
        public List<T> parseBody(String convert) throws IOException {
            return parseList(convert);
        }

        RealmListConverter(String tag, Class realmClass, boolean deleteStale) {
            super(tag);
            this.realmClass = realmClass;
            this.deleteStale = deleteStale;
        }

        public List<T> parseList(String body) throws IOException {
            JSONArray resultArr = parseArrayResult(body);
            return saveList(realmClass, resultArr);
        }

        public List<T> saveList(Class realmClass, JSONArray resultArr) {
            List<T> returnList = new ArrayList<>();

            // An empty or missing result returns before the transaction, so with deleteStale set
            // an empty response leaves every local row in place.
            if (resultArr == null || resultArr.length() < 1) {
                return returnList;
            }

            Realm realm = Realm.getDefaultInstance();

            realm.beginTransaction();
            try {
                // delete items which exist locally and not in resultArr
                if (deleteStale) {
                    Set<String> ids = new HashSet<>();
                    String idName = getPrimaryKey(this.realmClass);
                    for (int i = 0; i < resultArr.length(); i++) {
                        String objId = resultArr.getJSONObject(i).getString(idName);
                        ids.add(objId);
                    }

                    RealmQuery<T> query = RealmQuery.createQuery(realm, this.realmClass);
                    query.not().in(idName, ids.toArray(new String[ids.size()]));
                    RealmResults<T> items = query.findAll();
                    if (items != null && items.size() > 0) {
                        items.deleteAllFromRealm();
                    }
                }

                for (int i = 0; i < resultArr.length(); i++) {
                    // createOrUpdateObjectFromJson inserts new keys and overwrites existing ones
                    // after string values are trimmed; each row is copied out so the list outlives
                    // the closed Realm.
                    RealmObject item = (RealmObject) realm.createOrUpdateObjectFromJson(realmClass, escapeStringValues(resultArr.getJSONObject(i)));
                    if (item != null) {
                        returnList.add((T) realm.copyFromRealm(item));
                    }
                }
                realm.commitTransaction();
            } catch (JSONException e) {
                WmLogger.e(WmLogger.TAG.API, e);
            } catch (Exception e) {
                WmLogger.e(WmLogger.TAG.API, e);
            } finally {
                // Still being in a transaction here means commit was not reached, so both the
                // deletions and the upserts roll back and the list is emptied to match.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                    returnList.clear();
                }
                realm.close();
            }

            return returnList;
        }
    }

    /**
     * Looks up the schema by simple class name on a separately opened default instance; returns
     * null when no schema of that name exists.
     */
    public static <T extends RealmObject> String getPrimaryKey(Class realmClass) {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmObjectSchema schema = realm.getSchema().get(realmClass.getSimpleName());
            if (schema != null) {
                String primaryKey = schema.getPrimaryKey();
                return primaryKey;
            }

            return null;
        } finally {
            realm.close();
        }
    }

    /**
     * Trims leading and trailing whitespace and control characters from top-level string values in
     * place, e.g. "  Blue " becomes "Blue"; numbers, nested objects and arrays are left as they
     * are.
     */
    private static JSONObject escapeStringValues(JSONObject jsonObject) throws JSONException {
        if ( jsonObject == null ) {
            return null;
        }
        Iterator it = jsonObject.keys();
        while( it.hasNext() ) {
            String key = (String)it.next();
            Object value = jsonObject.get(key);
            if ( value instanceof String ) {
                String escapedString = org.apache.commons.lang3.StringUtils.trim((String)value );
                value = escapedString;
                jsonObject.put(key, value);
            }
        }

        return jsonObject;
    }
}

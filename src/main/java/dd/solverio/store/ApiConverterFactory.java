/*
 * Plugs into Retrofit to pick, per service method, how a response body is turned into a result and
 * how a request body is built. The response side reads the path from the method's GET or POST
 * annotation. It then picks a converter from the first marker annotation it finds, and falls back
 * to a plain string converter. The request side ignores the annotations and sends every body value
 * as a JSON-typed string.
 */
package dd.solverio.store;

import dd.solverio.store.annotation.CodeResultMarker;
import dd.solverio.store.annotation.ArrayResultMarker;
import dd.solverio.store.annotation.ObjectResultMarker;
import dd.solverio.store.annotation.RealmClass;
import dd.solverio.store.annotation.RealmClassFlag;
import dd.solverio.store.annotation.RealmMarker;
import dd.solverio.store.annotation.StringResult;
import dd.solverio.store.annotation.ValueClass;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class ApiConverterFactory extends Converter.Factory {

    /**
     * Every request body built below carries this content type, JSON in UTF-8.
     */
    private static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

        // Only GET and POST paths are picked up, so a method with any other HTTP annotation hands
        // a null url to whichever converter is chosen.
        String url = null;
        for (Annotation annotation : annotations) {
            if (annotation instanceof GET) {
                url = ((GET) annotation).value();
                break;
            } else if(annotation instanceof POST) {
                url = ((POST) annotation).value();
                break;
            }
        }

        // Array order decides: the first marker found returns at once, so if a method carried,
        // say, both ArrayResultMarker and StringResult, the one listed first wins.
        for(Annotation annotation : annotations) {
            if(annotation instanceof RealmClassFlag) {
                RealmClassFlag realmListClass = (RealmClassFlag)annotation;
                Class realmClass = realmListClass.realmClass();
                // The annotation's enabled flag is handed to the list converter as its remove-all
                // switch.
                boolean removeAll = realmListClass.enabled();
                return new ResponseBodyConverterFactory.RealmListConverter<>(url, realmClass, removeAll);
            }
            else if(annotation instanceof RealmClass) {
                RealmClass realmClassAnnotation = (RealmClass)annotation;
                Class realmClass = realmClassAnnotation.realmClass();
                return new ResponseBodyConverterFactory.RealmObjectConverter<>(url, realmClass);
            }
            else if(annotation instanceof ArrayResultMarker) {
                return new ResponseBodyConverterFactory.JsonArrayConverter(url);
            }
            else if(annotation instanceof ObjectResultMarker) {
                return new ResponseBodyConverterFactory.JsonObjectConverter(url);
            }
            else if(annotation instanceof CodeResultMarker) {
                return new ResponseBodyConverterFactory.IntegerConverter(url);
            }
            else if(annotation instanceof ValueClass) {
                ValueClass valueClass = (ValueClass)annotation;
                Class objectClass = valueClass.valueClass();
                return new ResponseBodyConverterFactory.GsonListConverter<>(url, objectClass);
            }
            else if(annotation instanceof StringResult) {
                return new ResponseBodyConverterFactory.StringConverter(url);
            }
            else if(annotation instanceof RealmMarker) {
                return new ResponseBodyConverterFactory.NullStringConverter(url);
            }

        }

        // Reached when no marker is present, so unmarked methods get their body as a string.
        return new ResponseBodyConverterFactory.StringConverter(url);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {

        // The loop only reads the annotation values and discards them; the converter returned
        // below is the same for every method.
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof GET) {
                ((GET) annotation).value();
                break;
            } else if(annotation instanceof POST) {
                ((POST) annotation).value();
                break;
            } else if(annotation instanceof PUT) {
                ((PUT) annotation).value();
                break;
            }
        }

        return new RequestBodyConverter<>();
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to its enclosing factory.
     */
    final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        @Override
        public RequestBody convert(T value) throws IOException {
            return toRequestBody(value);
        }

        public RequestBody toRequestBody(T value) throws IOException {
            // The body value must already be a serialized String; any other type fails here with a
            // ClassCastException.
            return RequestBody.create(JSON_MEDIA_TYPE, (String)value);
        }
    }
}

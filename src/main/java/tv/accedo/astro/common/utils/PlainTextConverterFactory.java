/*
 * A Retrofit converter factory that sends String request bodies as text/plain.
 */
package tv.accedo.astro.common.utils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class PlainTextConverterFactory extends Converter.Factory {

    private static final MediaType PLAIN_TEXT_TYPE = MediaType.parse("text/plain");

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only String parameters are handled; returning null for any other type lets Retrofit ask
        // the next registered converter factory.
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    // The string is sent as-is, encoded as UTF-8, e.g. "abc" becomes a three-byte
                    // body.
                    return RequestBody.create(PLAIN_TEXT_TYPE, value);
                }
            };
        }
        return null;
    }

}

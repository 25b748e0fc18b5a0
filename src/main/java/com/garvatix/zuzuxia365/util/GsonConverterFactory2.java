/*
 * A Retrofit converter factory that turns HTTP bodies into Java objects and back with Gson. Each
 * request looks up a Gson TypeAdapter for the declared type and wraps it in ResponseBodyConverter
 * or RequestBodyConverter, which do the actual reading and writing. The response converter also
 * receives the raw Type.
 */
package com.garvatix.zuzuxia365.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory2 extends Converter.Factory {
    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static GsonConverterFactory2 create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory2 create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory2(gson);
    }

    private final Gson gson;

    private GsonConverterFactory2(Gson gson) {
        // The null check is repeated here as well as in create, so gson is non-null for every
        // converter built later.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type,
            Annotation[] annotations, Retrofit retrofit) {
        // Annotations are ignored and a converter is returned for every type, never null. As a
        // result, Retrofit will not consult factories added after this one.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
         return new ResponseBodyConverter<>(gson, type, adapter);
    }

    @Override public Converter<?, RequestBody> requestBodyConverter(Type type,
            Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(gson,adapter);
    }
}

/*
 * Decodes a response body with a Gson TypeAdapter and rejects trailing content.
 */
package com.garvatix.zuzuxia365.util;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads a reply body as one JSON document of the target type.
 */
final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;
    private final TypeAdapter<T> adapter;

    ResponseBodyConverter(Gson gson, Type type, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.type = type;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // charStream decodes using the reply's Content-Type charset, or UTF-8 when none is given.
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            T result = adapter.read(jsonReader);
            // Anything after the document means the reply was not one value of the type.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("Reply for " + type + " holds more than one JSON document.");
            }
            return result;
        } finally {
            // The body is closed even when reading throws, which frees the connection.
            value.close();
        }
    }
}

/*
 * Gson deserializer for Date. GsonRequest registers it, so a malformed date there fails the whole
 * request as a ParseError.
 */
package net.mirilio.bgtvguide.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads dates in the server's "yyyy-MM-dd HH:mm:ss" form. An empty value gives null.
 */
public class GsonDateAdapter implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String text = json.getAsString();
        if (text.length() == 0) {
            return null;
        }
        try {
            // A new formatter is made for each call and reads the text in the device's default
            // time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
            // The ParseException is wrapped so that Gson's callers see a single exception type.
            throw new JsonParseException(e);
        }
    }
}

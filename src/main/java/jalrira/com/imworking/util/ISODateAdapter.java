/*
 * Gson type adapter that maps Date to and from UTC timestamp text: write always emits
 * milliseconds, read picks the pattern by whether the text holds a dot, and JSON null maps to null
 * both ways.
 */
package jalrira.com.imworking.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes dates as ISO 8601 UTC text, such as "2024-03-05T08:00:00.000Z", with or
 * without the milliseconds. Gson uses it for map keys too.
 */
public class ISODateAdapter extends TypeAdapter<Date> {

    private static SimpleDateFormat format(String pattern) {
        // A new formatter is built on each call because SimpleDateFormat holds mutable state and
        // is not thread-safe; Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public void write(JsonWriter out, Date date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            out.value(format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(date));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        try {
            return format(text.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'").parse(text);
        } catch (ParseException e) {
            // Rethrown as IOException, which Gson callers already handle, with the bad text in the
            // message.
            throw new IOException("not an ISO 8601 date: " + text, e);
        }
    }
}

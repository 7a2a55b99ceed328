/*
 * Caches two Gson instances created on first use: a default one and one whose Date values are read
 * and written through ISODateAdapter.
 */
package jalrira.com.imworking.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class GsonProvider {

    private static Gson gsonInstance;
    private static Gson gsonISODate;

    public static Gson gson() {
        if (gsonInstance == null) {
            gsonInstance = new Gson();
        }
        return gsonInstance;
    }

    /**
     * The adapter is registered for exactly Date.class, so subclasses such as java.sql.Date keep
     * Gson's default handling.
     */
    public static Gson gsonWithISODateFormat() {
        if (gsonISODate == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new ISODateAdapter());
            gsonISODate = builder.create();
        }
        return gsonISODate;
    }
}

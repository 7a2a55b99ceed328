/*
 * Stores key-value pairs in one private preferences file, shared through a lazily created single
 * instance; one editor is reused, and every write commits synchronously before returning.
 */
package jalrira.com.imworking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * wrapper for shared preference that will help us store key value pairs in storage.
 */
public class SharedPreferencesStorage {
    private static SharedPreferencesStorage instance;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;

    /**
     * Needs SharedApp's context, so the first getInstance call must come after the application
     * exists.
     */
    private SharedPreferencesStorage() {
        Context appContext = SharedApp.getInstance().getApplicationContext();
        sharedPreferences = appContext.getSharedPreferences("JalriRa.com.MySharedPref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static SharedPreferencesStorage getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesStorage();
        }
        return instance;
    }

    public void save(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void save(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void save(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void save(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as "" for strings, -1 for ints and longs and false for booleans, so a
     * stored -1 cannot be told apart from an absent key.
     */
    public String get(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void delete(String key) {
        save(key, null);
        editor.remove(key);
        editor.commit();
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, -1);
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, -1);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * The named deletes are followed by clear, which removes every key in the file, including the
     * stage and report mode.
     */
    public void clearAll() {
        delete("USER_KEY");
        delete("PUSH_TOKEN");
        delete("USER_INFO_KEY");
        delete("COMPANY");
        delete("COMPANY_PIN");

        editor.clear();
        editor.commit();

    }
}

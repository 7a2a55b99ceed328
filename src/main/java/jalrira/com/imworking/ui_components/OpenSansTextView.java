/*
 * Applies a font from the app's assets to this text view: the path comes from the fontPath
 * attribute, otherwise the bundled regular font is used. Typefaces are kept in a static cache
 * keyed by path, so each font file is loaded once per process and shared by every instance.
 */
package jalrira.com.imworking.ui_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.Hashtable;

import jalrira.com.imworking.R;
import jalrira.com.imworking.util.Strings;

public class OpenSansTextView extends TextView {
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public OpenSansTextView(Context context) {
        super(context);
        style(context, null);
    }

    public OpenSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    public OpenSansTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        style(context, attrs);
    }

    /**
     * Lookup and load happen under one lock, so two threads cannot load the same path twice. A
     * failed load is not cached: it returns null and is tried again on the next call.
     */
    public static Typeface getTypeFace(Context context, String path) {
        synchronized (cache) {
            if (!cache.containsKey(path)) {
                Typeface t;
                try {
                    t = Typeface.createFromAsset(context.getAssets(), path);
                    cache.put(path, t);
                } catch (Exception e) {
                    Log.e("OpenSansTextView", "Could not get typeface '" + path + "' because " + e.getMessage(), e);
                    return null;
                }
            }
            return cache.get(path);
        }
    }

    private void style(Context context, AttributeSet attrs) {
        // Skips styling in the layout editor, where asset fonts may not load.
        if (isInEditMode()) {
            return;
        }

        if (attrs == null) {
            setDefaultFont(context);
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OpenSansTextView);
        if (array == null) {
            setDefaultFont(context);
            return;
        }

        String customFont = array.getString(R.styleable.OpenSansTextView_fontPath);
        // The attribute string is read before recycling, since the array must not be used once
        // recycled.
        array.recycle();
        if (Strings.isEmpty(customFont)) {
            setDefaultFont(context);
            return;
        }

        Typeface fontFormAsset = getTypeFace(context, customFont);
        if (fontFormAsset == null) {
            setDefaultFont(context);
            return;
        }

        setTypeface(fontFormAsset);
    }

    private void setDefaultFont(Context context){
        // If this font also fails, null reaches setTypeface and the view keeps the platform
        // default typeface.
        setTypeface(getTypeFace(context, "fonts/OpenSans-Regular.ttf"));
    }
}

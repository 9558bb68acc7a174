package com.briratec.app.android.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A TextView in one of the app's fonts, which lie under assets/fonts as <name>.ttf.
 */
public class TypefaceTextView extends TextView {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public enum Font {
        OPEN_SANS("OpenSans-Regular"),
        OPEN_SANS_BOLD("OpenSans-Bold"),
        OPEN_SANS_EXTRA_BOLD("OpenSans-ExtraBold"),
        OPEN_SANS_LIGHT("OpenSans-Light"),
        OPEN_SANS_SEMI_BOLD("OpenSans-Semibold");

        private final String name;

        Font(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypefaceFromName(String fontName) {
        setTypeface(getTypefaceFromName(getContext(), fontName));
    }

    /**
     * Loads a font once and keeps it for later calls.
     */
    public static Typeface getTypefaceFromName(Context context, String fontName) {
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(fontName);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", fontName));
                typefaces.put(fontName, typeface);
            }
            return typeface;
        }
    }
}

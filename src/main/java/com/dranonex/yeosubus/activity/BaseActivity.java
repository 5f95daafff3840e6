/*
 * Gives subclasses the app's default shared preferences and helpers that read the font and
 * font-size settings. The helpers fall back to the defaults "default" and "big" while preferences
 * is still null, which is the case before onCreate runs.
 */
package com.dranonex.yeosubus.activity;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    protected SharedPreferences preferences = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    protected Typeface getTypeFont() {
        Typeface result = Typeface.DEFAULT;
        // Any font setting other than "default" loads the bundled asset font.
        if (preferences != null && !getConfigFont().equals("default")) {
            result = Typeface.createFromAsset(getAssets(), "fonts/daum.ttf");
        }
        return result;
    }

    protected String getConfigFontSize() {
        if (preferences != null) {
            return preferences.getString("font_size", "big");
        }
        return "big";
    }

    protected String getConfigFont() {
        if (preferences != null) {
            return preferences.getString("font", "default");
        }
        return "default";
    }
}

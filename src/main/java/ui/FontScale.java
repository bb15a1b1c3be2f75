/*
 * Scales dimension resources by a user font factor, read from the default shared preferences under
 * "font_size" with a default of 1.0. Each public method reloads the preference into the shared
 * static field before using it, so a changed setting applies on the next call.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class FontScale {

    private static float scale;

    public static int getScaledPixelSize( Context context, int resource_id ) {
        loadFontScale( context );
        // The cast truncates toward zero. For example, 20.0 px × 1.5 gives 30, and 21.0 px × 0.5
        // gives 10.5, which becomes 10.
        return (int)( context.getResources().getDimension( resource_id ) * scale );
    }

    public static float getScaledDimension( Context context, int resource_id ) {
        loadFontScale( context );
        return context.getResources().getDimension( resource_id ) * scale;
    }

    public static float getFontScale( Context context ) {
        loadFontScale( context );
        return scale;
    }

    private static void loadFontScale( Context context ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        scale = prefs.getFloat( "font_size", 1.0f );
    }

}

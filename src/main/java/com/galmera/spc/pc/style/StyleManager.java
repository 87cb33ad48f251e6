/*
 * Maps conversation theme indexes to display names and stores the chosen index in the default
 * preferences under the conversation_theme key. getStyleNames turns each string resource in
 * _styleName into text, so position i of its result is the label for theme index i, with
 * THEME_ANDROID at 0 and THEME_IPHONE at 1. getCurrentThemeIndex reads the value that
 * setThemeIndex writes.
 */
package com.galmera.spc.pc.style;

import android.content.Context;

import com.galmera.spc.R;
import com.galmera.util.preference.DefaultPreferenceUtil;

public class StyleManager {
    public static String PREF_NAME_CONVERSATOIN_THEME = "conversation_theme";

    /**
     * Entry i is the label for theme index i, so a new theme must be appended here and given a
     * matching constant.
     */
    private static int[] _styleName = { R.string.theme_android, R.string.theme_iphone };

    public static final int THEME_ANDROID = 0;

    public static final int THEME_IPHONE = 1;

    public StyleManager() {

    }

    public static String[] getStyleNames(Context ctx) {
        int size = _styleName.length;
        String[] styleNameStrs = new String[size];
        for (int i = 0; i < size; i++) {
            String name = ctx.getString(_styleName[i]);
            styleNameStrs[i] = name;
        }
        return styleNameStrs;
    }

    public static int getCurrentThemeIndex(Context ctx) {
        int themeIndex = DefaultPreferenceUtil.getInt(ctx, PREF_NAME_CONVERSATOIN_THEME,
                DefaultPreferenceUtil.INVALIDATE_INT_VALUE);
        // An unset key comes back as the sentinel default and is replaced by THEME_IPHONE; any
        // other stored number is returned as is, without a range check.
        if (themeIndex == DefaultPreferenceUtil.INVALIDATE_INT_VALUE) {
            themeIndex = THEME_IPHONE; // default iphone theme
        }
        return themeIndex;
    }

    public static void setThemeIndex(Context ctx, int themeIndex) {
        DefaultPreferenceUtil.setInt(ctx, PREF_NAME_CONVERSATOIN_THEME, themeIndex);
    }
}

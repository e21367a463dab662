/*
 * Shared string keys: the preferences file name, the saved web text zoom level and names of intent
 * extras.
 */
package com.normelix.android;

public abstract class Properties {

    public static final String PREF_FILE = "pref";

    public static final String PREF_WEBFONT_LEVEL = "level_web_font";

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_CONTENT = "extra_content";

    public static final String EXTRA_POSTDATA = "extra_postdata";

}

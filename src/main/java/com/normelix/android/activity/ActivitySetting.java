/*
 * Settings screen with five buttons picking the web text zoom, three buttons opening web pages in
 * ActivityWebView, and a version label. The zoom level is stored in the private "pref" preferences
 * under PREF_WEBFONT_LEVEL: initWebFontSize marks the saved level's button on open, and
 * setWebFontSize saves a new level and sets RESULT_OK so ActivityMain reapplies its web settings.
 * The version label gains a red HTML note when the stored VersionInfo offers exactly the installed
 * version name.
 */
package com.normelix.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.normelix.android.Properties;
import com.normelix.android.R;
import com.normelix.android.data.VersionInfo;
import com.normelix.android.utils.AppUtils;
import com.normelix.android.utils.CommonUtils;

public class ActivitySetting extends FragmentActivity implements View.OnClickListener {

    private SharedPreferences pref;

    /**
     * The five zoom buttons; both loops match buttons by id, so array order carries no meaning.
     */
    private View[] webFontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	AppUtils.setupWindowInsets(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        pref = getSharedPreferences(Properties.PREF_FILE, Context.MODE_PRIVATE);

        findViewById(R.id.btn_back).setOnClickListener(this);

        webFontSize = new View[5];
        webFontSize[0] = findViewById(R.id.btn_font_size1);
        webFontSize[0].setOnClickListener(this);
        webFontSize[1] = findViewById(R.id.btn_font_size2);
        webFontSize[1].setOnClickListener(this);
        webFontSize[2] = findViewById(R.id.btn_font_size3);
        webFontSize[2].setOnClickListener(this);
        webFontSize[3] = findViewById(R.id.btn_font_size4);
        webFontSize[3].setOnClickListener(this);
        webFontSize[4] = findViewById(R.id.btn_font_size5);
        webFontSize[4].setOnClickListener(this);

        findViewById(R.id.btn_my_vod).setOnClickListener(this);
        findViewById(R.id.btn_contract).setOnClickListener(this);
        findViewById(R.id.btn_notice).setOnClickListener(this);

        String versionName = CommonUtils.getVersionName(this);

        // Needs stored version info and an exact string match: installed "1.2.0" with offered
        // "1.2.0" is latest, but "1.2" with "1.2.0" is not.
        boolean isLatest = false;
        final VersionInfo info = AppUtils.getVersionInfo();
        if(info != null) {
            String updateVersion = info.getUpdateVersion();
            if(versionName != null && versionName.equals(updateVersion)) {
                isLatest = true;
            }
        }

        TextView textVersion = findViewById(R.id.text_version);
        textVersion.setText(isLatest ? CommonUtils.fromHtml("v" + versionName + "<font color='red'>(최신버전)</font>") : "v" + versionName);

        initWebFontSize();

    }



    @Override
    public void onClick(View v) {

        int id = v.getId();

        if(id == R.id.btn_back) {

            finish();

        }  else if(id == R.id.btn_my_vod) {

            AppUtils.startWebViewActivity(this, getString(R.string.url_my_vod));

        } else if(id == R.id.btn_contract) {

            AppUtils.startWebViewActivity(this, getString(R.string.url_contract));

        } else if(id == R.id.btn_notice) {

            AppUtils.startWebViewActivity(this, getString(R.string.url_notice));

        } else if(id == R.id.btn_font_size1 || id == R.id.btn_font_size2 || id == R.id.btn_font_size3
                || id == R.id.btn_font_size4 || id == R.id.btn_font_size5){

            setWebFontSize(id);

        }

    }

    private void initWebFontSize() {

        if(pref == null) {
            return;
        }

        // Defaults to 100 when nothing is saved; a stored value outside the five levels leaves
        // every button unselected.
        int fontSize = pref.getInt(Properties.PREF_WEBFONT_LEVEL, 100);

        for(View view : webFontSize) {
            if((fontSize == 80 && view.getId() == R.id.btn_font_size1)
                    || (fontSize == 100 && view.getId() == R.id.btn_font_size2)
                    || (fontSize == 115 && view.getId() == R.id.btn_font_size3)
                    || (fontSize == 125 && view.getId() == R.id.btn_font_size4)
                    || (fontSize == 150 && view.getId() == R.id.btn_font_size5)) {
                view.setSelected(true);
            }
        }

    }

    private void setWebFontSize(int id) {

        if(pref == null || webFontSize == null) {
            return;
        }

        for(View view : webFontSize) {
            // Exactly the tapped button ends up selected.
            view.setSelected(view.getId() == id);
        }

        // Text zoom in percent
        int fontSize = 100;
        // btn_font_size2 falls through to 100; tapping btn_font_size3, for example, saves 115.
        if(id == R.id.btn_font_size1) {
            fontSize = 80;
        } else if(id == R.id.btn_font_size3) {
            fontSize = 115;
        } else if(id == R.id.btn_font_size4) {
            fontSize = 125;
        } else if(id == R.id.btn_font_size5) {
            fontSize = 150;
        }

        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        pref.edit().putInt(Properties.PREF_WEBFONT_LEVEL, fontSize).apply();

        // Stays RESULT_OK for the rest of this screen, even if the user taps back to the old
        // level.
        setResult(RESULT_OK);

    }

}

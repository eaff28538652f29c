/*
 * Language picker in which each row stores a numeric language code, moves the check mark and
 * applies the matching Locale to the app's resources before returning to the home screen. The
 * codes 0 to 13 are indexes into languageChecks, which holds the check-mark view for each row.
 * onCreate binds every row to onClick, fills that array and shows the mark for the stored code.
 * Taps that ClickUtil reports as fast clicks are dropped before anything is stored.
 */
package com.renvozo.beautyplusme.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;

import com.commsource.utils.ClickUtil;
import com.renvozo.beautyplusme.common.activity.BaseFragmentActivity;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.plusme.R;

import java.util.Locale;

public class LanguageSettingActivity extends BaseFragmentActivity implements OnClickListener {
    /**
     * Codes are stored through SettingsStore and used as array indexes, so each must be unique and
     * below the length of languageChecks; 0 means the device's default locale.
     */
    public static final int LANGUAGE_DEFAULT = 0;
    public static final int LANGUAGE_ENGLISH = 1;
    public static final int LANGUAGE_HINDI = 2;
    public static final int LANGUAGE_ASSAMESE = 3;
    public static final int LANGUAGE_BENGALI = 4;
    public static final int LANGUAGE_GUJARATI = 5;
    public static final int LANGUAGE_KANNADA = 6;
    public static final int LANGUAGE_MALAYALAM = 7;
    public static final int LANGUAGE_MARATHI = 8;
    public static final int LANGUAGE_ORIYA = 9;
    public static final int LANGUAGE_PUNJABI = 10;
    public static final int LANGUAGE_TAMIL = 11;
    public static final int LANGUAGE_TELUGU = 12;
    public static final int LANGUAGE_URDU = 13;
    
    /**
     * Sized 14 to cover codes 0 to 13. Any entry that stays null is skipped by
     * showSelectedLanguage.
     */
    private View[] languageChecks = new View[14];
    
    /**
     * Removes both the row and its paired view for three languages, so neither takes up space in
     * the list.
     */
    private void hideUnsupportedLanguages() {
        findViewById(R.id.rl_language_gujarati).setVisibility(View.GONE);
        findViewById(R.id.v_language_gujarati).setVisibility(View.GONE);
        findViewById(R.id.rl_language_oriya).setVisibility(View.GONE);
        findViewById(R.id.v_language_oriya).setVisibility(View.GONE);
        findViewById(R.id.rl_language_punjabi).setVisibility(View.GONE);
        findViewById(R.id.v_language_punjabi).setVisibility(View.GONE);
    }
    
    /**
     * For a code in range, shows that entry's mark and hides every other one; code 2 shows index 2
     * and hides 0, 1 and 3 to 13. A code of 14 or more leaves every mark as it was, and a negative
     * code hides them all because no index matches.
     */
    private void showSelectedLanguage(int language) {
        if (language < languageChecks.length) {
            for (int i = 0; i < languageChecks.length; i++) {
                if (languageChecks[i] != null) {
                    languageChecks[i].setVisibility(i == language ? View.VISIBLE: View.GONE);
                }
            }
        }
    }
    
    /**
     * Writes the locale into the Configuration returned by getResources and pushes it back with
     * the current display metrics. HomeActivity is then started with FLAG_ACTIVITY_CLEAR_TOP; if
     * it is already in the task, the activities above it, this one included, are closed.
     */
    public void applyLocale(Locale locale) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    @Override
    public void onClick(View v) {
        // A dropped tap returns before any code is stored or any locale applied, so a quick double
        // tap does not run the same case twice.
        if (ClickUtil.isFastClick()) {
            return;
        }
        
        int id = v.getId();
        switch (id) {
            case R.id.btn_language_back:
                finish();
                break;
            // Each case stores the code, moves the mark and applies the locale, in that order. The
            // code and the Locale must name the same language, for example LANGUAGE_HINDI (2) with
            // "hi". The default case stores 0 and applies Locale.getDefault().
            case R.id.btn_language_default:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_DEFAULT);
                showSelectedLanguage(LANGUAGE_DEFAULT);
                applyLocale(Locale.getDefault());
                break;
            case R.id.btn_language_english:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_ENGLISH);
                showSelectedLanguage(LANGUAGE_ENGLISH);
                applyLocale(Locale.ENGLISH);
                break;
            case R.id.btn_language_hindi:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_HINDI);
                showSelectedLanguage(LANGUAGE_HINDI);
                applyLocale(new Locale("hi"));
                break;
            case R.id.btn_language_asamiya:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_ASSAMESE);
                showSelectedLanguage(LANGUAGE_ASSAMESE);
                applyLocale(new Locale("as"));
                break;
            case R.id.btn_language_bengali:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_BENGALI);
                showSelectedLanguage(LANGUAGE_BENGALI);
                applyLocale(new Locale("bn"));
                break;
            case R.id.btn_language_gujarati:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_GUJARATI);
                showSelectedLanguage(LANGUAGE_GUJARATI);
                applyLocale(new Locale("gu"));
                break;
            case R.id.btn_language_kannada:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_KANNADA);
                showSelectedLanguage(LANGUAGE_KANNADA);
                applyLocale(new Locale("kn"));
                break;
            case R.id.btn_language_malayalam:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_MALAYALAM);
                showSelectedLanguage(LANGUAGE_MALAYALAM);
                applyLocale(new Locale("ml"));
                break;
            case R.id.btn_language_marathi:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_MARATHI);
                showSelectedLanguage(LANGUAGE_MARATHI);
                applyLocale(new Locale("mr"));
                break;
            case R.id.btn_language_oriya:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_ORIYA);
                showSelectedLanguage(LANGUAGE_ORIYA);
                applyLocale(new Locale("or"));
                break;
            case R.id.btn_language_punjabi:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_PUNJABI);
                showSelectedLanguage(LANGUAGE_PUNJABI);
                applyLocale(new Locale("pa"));
                break;
            case R.id.btn_language_tamil:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_TAMIL);
                showSelectedLanguage(LANGUAGE_TAMIL);
                applyLocale(new Locale("ta"));
                break;
            case R.id.btn_language_telugu:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_TELUGU);
                showSelectedLanguage(LANGUAGE_TELUGU);
                applyLocale(new Locale("te"));
                break;
            case R.id.btn_language_urdu:
                SettingsStore.setLocaleLanguage(LanguageSettingActivity.this, LANGUAGE_URDU);
                showSelectedLanguage(LANGUAGE_URDU);
                applyLocale(new Locale("ur"));
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_language_activity);
        
        findViewById(R.id.btn_language_back).setOnClickListener(this);
        findViewById(R.id.btn_language_default).setOnClickListener(this);
        findViewById(R.id.btn_language_english).setOnClickListener(this);
        findViewById(R.id.btn_language_hindi).setOnClickListener(this);
        findViewById(R.id.btn_language_asamiya).setOnClickListener(this);
        findViewById(R.id.btn_language_bengali).setOnClickListener(this);
        findViewById(R.id.btn_language_gujarati).setOnClickListener(this);
        findViewById(R.id.btn_language_kannada).setOnClickListener(this);
        findViewById(R.id.btn_language_malayalam).setOnClickListener(this);
        findViewById(R.id.btn_language_marathi).setOnClickListener(this);
        findViewById(R.id.btn_language_oriya).setOnClickListener(this);
        findViewById(R.id.btn_language_punjabi).setOnClickListener(this);
        findViewById(R.id.btn_language_tamil).setOnClickListener(this);
        findViewById(R.id.btn_language_telugu).setOnClickListener(this);
        findViewById(R.id.btn_language_urdu).setOnClickListener(this);
        
        // Entries are filled by code constant, so each index lines up with the language code that
        // the click handlers store.
        languageChecks[LANGUAGE_DEFAULT] = findViewById(R.id.iv_language_default_selected);
        languageChecks[LANGUAGE_ENGLISH] = findViewById(R.id.iv_language_english_selected);
        languageChecks[LANGUAGE_HINDI] = findViewById(R.id.iv_language_hindi_selected);
        languageChecks[LANGUAGE_ASSAMESE] = findViewById(R.id.iv_language_asamiya_selected);
        languageChecks[LANGUAGE_BENGALI] = findViewById(R.id.iv_language_bengali_selected);
        languageChecks[LANGUAGE_GUJARATI] = findViewById(R.id.iv_language_gujarati_selected);
        languageChecks[LANGUAGE_KANNADA] = findViewById(R.id.iv_language_kannada_selected);
        languageChecks[LANGUAGE_MALAYALAM] = findViewById(R.id.iv_language_malayalam_selected);
        languageChecks[LANGUAGE_MARATHI] = findViewById(R.id.iv_language_marathi_selected);
        languageChecks[LANGUAGE_ORIYA] = findViewById(R.id.iv_language_oriya_selected);
        languageChecks[LANGUAGE_PUNJABI] = findViewById(R.id.iv_language_punjabi_selected);
        languageChecks[LANGUAGE_TAMIL] = findViewById(R.id.iv_language_tamil_selected);
        languageChecks[LANGUAGE_TELUGU] = findViewById(R.id.iv_language_telugu_selected);
        languageChecks[LANGUAGE_URDU] = findViewById(R.id.iv_language_urdu_selected);
        
        // Restores the mark from the stored code when the screen opens.
        showSelectedLanguage(SettingsStore.getLocaleLanguage(this));
    }
}

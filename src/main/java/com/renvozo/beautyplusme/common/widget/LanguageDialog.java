/*
 * Lets the user pick the app language from a radio list, records the choice and applies it by
 * changing the activity's resource locale. The radio group updates selectedLanguage. The confirm
 * button maps that code to a numeric id saved through SettingsStore and to a Locale applied by
 * applyLocale. The dismiss listener falls back to English when nothing was confirmed and logs the
 * outcome to Firebase.
 */
package com.renvozo.beautyplusme.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.commsource.utils.PreferencesStore;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.splash.SplashFinishListener;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

import java.util.Locale;

public class LanguageDialog extends Dialog {
    /**
     * File name of the preference store opened in create().
     */
    public static final String LOCK_SCREEN_CONFIG = "LOCKSCREENCONFIG";
    public static final String KEY_LOCK_SCREEN_OPEN = "ISLOCKSCREENOPEN";

    /**
     * Numeric ids saved by SettingsStore.setLocaleLanguage; each one is used by exactly one case
     * of the confirm handler.
     */
    public static final int ENGLISH_ID = 1; // 英語
    public static final int HINDI_ID = 2; // 印地語(北印度語)
    public static final int ASAMIYA_ID = 3; // 阿薩姆語
    public static final int BENGALI_ID = 4; // 孟加拉語
    public static final int GUJARATI_ID = 5; // 古吉拉特語
    public static final int KANNADA_ID = 6; // 卡納達語
    public static final int MALAYALAM_ID = 7; // 馬拉雅拉姆語
    public static final int MARATHI_ID = 8; // 馬拉提語
    public static final int ORIYA_ID = 9; // 奧里亞語
    public static final int PUNJABI_ID = 10; // 旁遮普語
    public static final int TAMIL_ID = 11; // 坦米爾語
    public static final int TELUGU_ID = 12; // 泰盧固語
    public static final int URDU_ID = 13; // 烏爾都語

    /**
     * Starting value of selectedLanguage; confirming without touching the list treats it like
     * "en".
     */
    public static final String DEFAULT_LANGUAGE = "default";

    public LanguageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Same sizing as FlippedSendDialog: the width is fixed at SCREEN_WIDTH_RATIO of the screen and
     * the height wraps.
     */
    @Override
    public void setContentView(View contentView) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (DisplayUtils.getScreenWidth(getContext())
                * SCREEN_WIDTH_RATIO), ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setContentView(contentView, params);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The builder, not the dialog, holds the selection state, so a second create() would share
     * selectedLanguage and languageApplied with the first dialog.
     */
    public static class LanguageDialogBuilder {
        private Activity activity;
        private String title;
        private String subtitle;

        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private PreferencesStore preferences;
        private String buttonText;
        private OnClickListener clickListener;
        /**
         * Short codes set by the radio group. Some differ from the locale codes applied later: for
         * example, "be" becomes Locale "bn" and "pu" becomes "pa".
         */
        private String selectedLanguage = DEFAULT_LANGUAGE;
        /**
         * Set by the confirm button and by applyLocale; the dismiss listener reads it to tell a
         * confirmed choice from a plain close.
         */
        private boolean languageApplied = false;// 是否改了语言
        private boolean dismissHandled = false;

        /**
         * Its onFinish runs after every locale change, including the English fallback on dismiss.
         */
        public LanguageDialogBuilder setLanguageChangeListener(
                SplashFinishListener languageChangeListener) {
            this.languageChangeListener = languageChangeListener;
            return this;
        }

        private SplashFinishListener languageChangeListener;

        private DialogInterface.OnDismissListener dismissListener;

        public LanguageDialogBuilder(Activity context) {
            this.activity = context;
        }

        public LanguageDialogBuilder setTitle(int resourceId) {
            title = (String) activity.getText(resourceId);
            return this;
        }

        public LanguageDialogBuilder setButton(int resourceId, OnClickListener listener) {
            buttonText = activity.getString(resourceId);
            this.clickListener = listener;
            return this;
        }

        public LanguageDialogBuilder setOnDismissListener(
                DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public LanguageDialogBuilder setSubtitle(int resourceId) {
            subtitle = (String) activity.getText(resourceId);
            return this;
        }

        public LanguageDialogBuilder setCancelable(boolean flag) {
            cancelable = flag;
            return this;
        }

        public LanguageDialogBuilder setCanceledOnTouchOutside(boolean flag) {
            canceledOnTouchOutside = flag;
            return this;
        }

        /**
         * Shows the title and subtitle only when they are set, and hides the block holding them
         * when both are empty.
         */
        private void bindContent(View layout) {
            boolean hasContent = false;

            if (!TextUtils.isEmpty(title)) {
                hasContent = true;
                TextView titleTV = (TextView) layout.findViewById(R.id.title);
                titleTV.setText(title);
            } else {
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(subtitle)) {
                hasContent = true;
                TextView subtitleTV = (TextView) layout.findViewById(R.id.subtitle);
                subtitleTV.setText(subtitle);
            } else {
                layout.findViewById(R.id.subtitle).setVisibility(View.GONE);
            }

            if (!hasContent) {
                layout.findViewById(R.id.main_content_ll).setVisibility(View.GONE);
            }
        }

        private void bindButtons(final LanguageDialog dialog, View v) {
            final RadioGroup radiogroup = (RadioGroup) v
                    .findViewById(R.id.radiogroup_survey);
            // If English is already checked, tapping it fires no change event in the group, so
            // this click listener still records "en".
            final RadioButton rbEnglish = (RadioButton) v.findViewById(R.id.radio_language_english);
            final Button positiveButton = (Button) v.findViewById(R.id.filpped_send);
            rbEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("dialog", "checked");
                    selectedLanguage = "en";
                }
            });
            radiogroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                            Log.d("dialog", "checked");
                            RadioButton choice = (RadioButton) radiogroup
                                    .findViewById(checkedId);
                            // Maps each radio id to its short code; an unknown id leaves the
                            // previous selection unchanged.
                            switch (checkedId) {
                                case R.id.radio_language_english:
                                    selectedLanguage = "en";
                                    break;
                                case R.id.radio_language_hindi:
                                    selectedLanguage = "hi";
                                    break;
                                case R.id.radio_language_asamiya:
                                    selectedLanguage = "as";
                                    break;
                                case R.id.radio_language_bengali:
                                    selectedLanguage = "be";
                                    break;
                                case R.id.radio_language_gujarati:
                                    selectedLanguage = "gu";
                                    break;
                                case R.id.radio_language_kannada:
                                    selectedLanguage = "ka";
                                    break;
                                case R.id.radio_language_malayalam:
                                    selectedLanguage = "ml";
                                    break;
                                case R.id.radio_language_marathi:
                                    selectedLanguage = "mr";
                                    break;
                                case R.id.radio_language_oriya:
                                    selectedLanguage = "or";
                                    break;
                                case R.id.radio_language_punjabi:
                                    selectedLanguage = "pu";
                                    break;
                                case R.id.radio_language_tamil:
                                    selectedLanguage = "ta";
                                    break;
                                case R.id.radio_language_telugu:
                                    selectedLanguage = "te";
                                    break;
                                case R.id.radio_language_urdu:
                                    selectedLanguage = "ur";
                                    break;
                                default:
                            }
                        }
                    });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the switch, so the dismiss handler treats this as confirmed even
                    // if the code matches no case.
                    languageApplied = true;
                    switch (selectedLanguage) {
                        case "en":
                        // An untouched list keeps DEFAULT_LANGUAGE, which applies English here,
                        // the same as choosing it.
                        case DEFAULT_LANGUAGE:
                            // The numeric id is saved before applyLocale, so the stored choice is
                            // already in place when languageChangeListener.onFinish runs.
                            SettingsStore.setLocaleLanguage(activity, ENGLISH_ID);
                            applyLocale(Locale.ENGLISH);
                            break;
                        case "hi":
                            SettingsStore.setLocaleLanguage(activity, HINDI_ID);
                            applyLocale(new Locale("hi"));
                            break;
                        case "as":
                            SettingsStore.setLocaleLanguage(activity, ASAMIYA_ID);
                            applyLocale(new Locale("as"));
                            break;
                        case "be":
                            SettingsStore.setLocaleLanguage(activity, BENGALI_ID);
                            applyLocale(new Locale("bn"));
                            break;
                        case "gu":
                            SettingsStore.setLocaleLanguage(activity, GUJARATI_ID);
                            applyLocale(new Locale("gu"));
                            break;
                        case "ka":
                            SettingsStore.setLocaleLanguage(activity, KANNADA_ID);
                            applyLocale(new Locale("kn"));
                            break;
                        case "ml":
                            SettingsStore.setLocaleLanguage(activity, MALAYALAM_ID);
                            applyLocale(new Locale("ml"));
                            break;
                        case "mr":
                            SettingsStore.setLocaleLanguage(activity, MARATHI_ID);
                            applyLocale(new Locale("mr"));
                            break;
                        case "or":
                            SettingsStore.setLocaleLanguage(activity, ORIYA_ID);
                            applyLocale(new Locale("or"));
                            break;
                        case "pu":
                            SettingsStore.setLocaleLanguage(activity, PUNJABI_ID);
                            applyLocale(new Locale("pa"));
                            break;
                        case "ta":
                            SettingsStore.setLocaleLanguage(activity, TAMIL_ID);
                            applyLocale(new Locale("ta"));
                            break;
                        case "te":
                            SettingsStore.setLocaleLanguage(activity, TELUGU_ID);
                            applyLocale(new Locale("te"));
                            break;
                        case "ur":
                            SettingsStore.setLocaleLanguage(activity, URDU_ID);
                            applyLocale(new Locale("ur"));
                            break;
                        default:
                            break;
                    }
                    // Dismissing triggers the dismiss listener below, which logs the
                    // "localization" event with the chosen code.
                    dialog.dismiss();
                }
            });
            // This stays the dialog's dismiss listener only if the builder received none;
            // otherwise create() sets the builder's listener afterwards, and that listener
            // replaces this fallback and logging.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing without confirming applies English. applyLocale sets
                    // languageApplied, so the value from before this fallback is kept.
                    final boolean confirmed = languageApplied;
                    if (!confirmed) {
                        applyLocale(Locale.ENGLISH);
                    }
                    // selectedLanguage starts as "default" and is only ever assigned non-empty
                    // codes, so this check passes in every flow here. A confirmed choice logs its
                    // short code, for example "pu", not the Locale code "pa".
                    if (!TextUtils.isEmpty(selectedLanguage)) {
                        if (!confirmed) {
                            FirebaseEventLogger.logEvent(BaseApplication.getApplication(),
                                    "localization_cancel", null);
                        } else {
                            Bundle params = new Bundle();
                            params.putString("language", selectedLanguage);
                            FirebaseEventLogger.logEvent(BaseApplication.getApplication(),
                                    "localization", params);
                        }
                    }
                }
            });
        }

        /**
         * Changes the locale on the activity's own Resources through updateConfiguration, then
         * calls languageChangeListener.onFinish. It also sets languageApplied, so after any call
         * the builder counts as applied.
         */
        private void applyLocale(Locale locale) {
            languageApplied = true;
            Activity context = activity;
            if (null != context && null != context.getResources()) {
                Resources res = context.getResources();
                Configuration config = res.getConfiguration();
                DisplayMetrics dm = res.getDisplayMetrics();
                config.locale = locale;
                res.updateConfiguration(config, dm);
                // Called for every applied locale with no null check, so the listener must be set
                // on the builder before the dialog can apply a language or be dismissed.
                languageChangeListener.onFinish();
            }
        }

        /**
         * Inflates dialog_language, fills the content and buttons, then applies the cancel flags
         * and the width-limited content view.
         */
        public LanguageDialog create() {

            final LanguageDialog dialog = new LanguageDialog(activity, R.style.updateDialog);

            LayoutInflater inflater = LayoutInflater.from(activity);
            View layout = inflater.inflate(R.layout.dialog_language, null);

            preferences = new PreferencesStore(activity, LOCK_SCREEN_CONFIG);
            bindContent(layout);
            bindButtons(dialog, layout);
            dialog.setCancelable(cancelable);

            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            // Cancelling on an outside touch requires both cancelable and canceledOnTouchOutside
            // to be true.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);

            dialog.setContentView(layout);
            return dialog;
        }
    }

    /**
     * Width share used by setContentView; for example, a 720 px screen gives a 576 px wide dialog.
     */
    public static final float SCREEN_WIDTH_RATIO = 0.8f;
}

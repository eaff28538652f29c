/*
 * Reads a list of security programs from an XML resource and keeps only those that match this
 * device. loadPrograms walks the document, expects SecurityPrograms as the root element and hands
 * each SecurityProgram start tag to parseProgram. parseProgram reads the tag's styled attributes
 * and decides whether the entry applies. An entry applies when its brand and manufacturer, where
 * given, equal the device's values ignoring case, and, where a package is given, that package is
 * installed. Each matching entry becomes an MTCamera.SecurityProgram carrying an intent that opens
 * the program or its settings page.
 */
package com.renvozo.library.camera.security;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.XmlRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.R;
import com.renvozo.library.camera.util.CameraLog;

import java.util.ArrayList;
import java.util.List;

public class SecurityProgramLoader {
    private static final String logTag = SecurityProgramLoader.class.getSimpleName();

    // XML TagNames
    private static final String rootTagName = "SecurityPrograms";
    private static final String itemTagName = "SecurityProgram";

    private Context context;

    public SecurityProgramLoader(Context context) {
        // Only the application context is kept, so the loader does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
    }

    @Nullable
    private MTCamera.SecurityProgram parseProgram(@NonNull final AttributeSet attrs) {
        MTCamera.SecurityProgram program = null;
        boolean found = false;
        // attrs is the parser itself viewed as attributes, so this reads the tag the parser is on;
        // it must be called before the parser advances.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MTCameraSecurityProgram);
        String name = a.getString(R.styleable.MTCameraSecurityProgram_name);
        final String packageName = a.getString(R.styleable.MTCameraSecurityProgram_packageName);
        final String brand = a.getString(R.styleable.MTCameraSecurityProgram_brand);
        final String manufacturer = a.getString(R.styleable.MTCameraSecurityProgram_manufacturer);
        final String type = a.getString(R.styleable.MTCameraSecurityProgram_type);
        final String value = a.getString(R.styleable.MTCameraSecurityProgram_value);
        // An empty brand matches any device, and the manufacturer check can only narrow the
        // result.
        if (!TextUtils.isEmpty(brand)) {
            found = Build.BRAND.equalsIgnoreCase(brand);
        } else {
            found = true;
        }
        if (!TextUtils.isEmpty(manufacturer)) {
            found = found && Build.MANUFACTURER.equalsIgnoreCase(manufacturer);
        }
        if (!TextUtils.isEmpty(packageName)) {
            final PackageManager pm = context.getPackageManager();
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                // If the device check has already failed, no package can match, and the method
                // returns null after scanning every installed package.
                if (packageName.equals(info.packageName) && found) {
                    if (TextUtils.isEmpty(name)) {
                        name = info.applicationInfo.loadLabel(pm).toString();
                    }
                    int verCode = info.versionCode;
                    String verName = info.versionName;
                    // A package with no launcher entry gets an intent for its app details settings
                    // screen instead.
                    Intent intent = pm.getLaunchIntentForPackage(info.packageName);
                    if (intent == null) {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + info.packageName));
                    }
                    program = new MTCamera.SecurityProgram(name, intent, verCode, verName, packageName, brand, manufacturer, type, value);
                    break;
                }
            }
        } else {
            if (found) {
                // Without a package name, the intent opens this app's own details screen, with
                // version code 0 and no version name.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                program = new MTCamera.SecurityProgram(name, intent, 0, null, packageName, brand, manufacturer, type, value);
            }
        }
        a.recycle();
        return program;
    }

    @Nullable
    public List<MTCamera.SecurityProgram> loadPrograms(@XmlRes final int res) {
        List<MTCamera.SecurityProgram> records = null;
        XmlResourceParser parser = null;
        try {
            final Resources r = context.getResources();
            parser = r.getXml(res);
            final AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            // Skips the prolog; for a document with no elements, the name below is null and the
            // method returns null.
            while ((type = parser.next()) != XmlResourceParser.START_TAG && type != XmlResourceParser.END_DOCUMENT) {
                // Advance to the first start tag.
            }
            if (rootTagName.equals(parser.getName())) {
                records = new ArrayList<>();
                while ((type = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                    if (type == XmlResourceParser.START_TAG) {
                        // SecurityProgram tags are taken at any depth, not only as direct children
                        // of the root.
                        if (parser.getName().equals(itemTagName)) {
                            MTCamera.SecurityProgram program = parseProgram(attrs);
                            if (program != null) {
                                records.add(program);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
            CameraLog.error(logTag, "Failed to find doubtful security guards: " + ex.getMessage());
            // Any failure during parsing yields null rather than a partial list, while a valid
            // document with no matches yields an empty list.
            records = null;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return records;
    }
}

/*
 * Stores the device's detected location and how it was found, reads them back, and sorts the
 * country into a region letter A, B, C or D. SettingsStore keeps the LocationBean as Gson JSON and
 * the type as a string. loadLocationBean parses the bean back, and getLocationOrDefault falls back
 * to a fixed US entry. getRegionCode looks that country up in an embedded code-to-letter JSON map,
 * which the isRegion checks build on. The map text is cached in a static field but parsed anew on
 * each lookup, and most public methods throw NullPointerException on a null context.
 */
package com.renvozo.beautyplusme.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.countrylocation.Localizer;
import com.renvozo.countrylocation.LocationBean;

import org.json.JSONObject;

public class CountryLocationUtils {

    /** The json string of country code and region. */
    private static String countryRegionMap = null;

    /**
     * Fills the cache on the first call and returns the same string after that.
     */
    private static String getCountryRegionJson() {
        if (countryRegionMap == null) {
            countryRegionMap = "{\"KH\":\"D\",\"PF\":\"A\",\"MV\":\"C\",\"GT\":\"A\",\"SE\":\"A\",\"GB\":\"A\",\"MF\":\"A\",\"SR\":\"A\",\"NL\":\"A\",\"GL\":\"A\",\"AD\":\"A\",\"NE\":\"C\",\"DJ\":\"C\",\"IO\":\"C\",\"ZA\":\"A\",\"VA\":\"A\",\"LU\":\"A\",\"IE\":\"A\",\"FM\":\"A\",\"KM\":\"C\",\"GN\":\"C\",\"HT\":\"A\",\"CR\":\"A\",\"MU\":\"C\",\"MO\":\"B\",\"MM\":\"C\",\"BY\":\"A\",\"SY\":\"C\",\"GS\":\"A\",\"VI\":\"A\",\"GP\":\"A\",\"IR\":\"C\",\"AS\":\"A\",\"EG\":\"C\",\"AL\":\"A\",\"PE\":\"A\",\"AW\":\"A\",\"ZM\":\"C\",\"TH\":\"C\",\"ES\":\"A\",\"GU\":\"C\",\"BS\":\"A\",\"AR\":\"A\",\"AG\":\"A\",\"MC\":\"A\",\"SG\":\"D\",\"LC\":\"A\",\"FI\":\"A\",\"FJ\":\"A\",\"KN\":\"A\",\"BG\":\"A\",\"MW\":\"C\",\"BA\":\"A\",\"TD\":\"C\",\"MS\":\"A\",\"CA\":\"A\",\"MD\":\"A\",\"US\":\"A\",\"AX\":\"A\",\"SB\":\"C\",\"CI\":\"C\",\"RW\":\"C\",\"NU\":\"A\",\"AE\":\"C\",\"CO\":\"A\",\"YE\":\"C\",\"CY\":\"C\",\"AT\":\"A\",\"EH\":\"C\",\"NP\":\"C\",\"KW\":\"C\",\"CN\":\"D\",\"NF\":\"A\",\"JE\":\"A\",\"CX\":\"A\",\"GD\":\"A\",\"SH\":\"C\",\"HN\":\"A\",\"SS\":\"C\",\"CV\":\"C\",\"CF\":\"C\",\"LS\":\"C\",\"BN\":\"D\",\"ML\":\"C\",\"BW\":\"C\",\"MK\":\"A\",\"BE\":\"A\",\"CL\":\"A\",\"SZ\":\"C\",\"CG\":\"C\",\"SI\":\"A\",\"FK\":\"A\",\"BV\":\"C\",\"GG\":\"A\",\"VU\":\"A\",\"IT\":\"A\",\"MP\":\"C\",\"ZW\":\"C\",\"TM\":\"C\",\"CK\":\"A\",\"IL\":\"C\",\"TW\":\"B\",\"DK\":\"A\",\"TO\":\"A\",\"YT\":\"C\",\"RS\":\"A\",\"TJ\":\"C\",\"TL\":\"C\",\"PK\":\"C\",\"AU\":\"A\",\"TN\":\"C\",\"HU\":\"A\",\"SC\":\"C\",\"TT\":\"A\",\"GE\":\"C\",\"TZ\":\"C\",\"BH\":\"C\",\"AM\":\"C\",\"BL\":\"A\",\"LR\":\"C\",\"RE\":\"C\",\"KE\":\"C\",\"AF\":\"C\",\"AI\":\"A\",\"QA\":\"C\",\"PT\":\"A\",\"PW\":\"A\",\"ER\":\"C\",\"FO\":\"A\",\"CC\":\"A\",\"TF\":\"C\",\"GH\":\"C\",\"LV\":\"A\",\"AO\":\"C\",\"KP\":\"C\",\"NR\":\"A\",\"VG\":\"A\",\"SJ\":\"A\",\"PS\":\"C\",\"PA\":\"A\",\"IS\":\"A\",\"ST\":\"C\",\"NO\":\"A\",\"GF\":\"A\",\"MT\":\"A\",\"RU\":\"A\",\"TC\":\"A\",\"JP\":\"B\",\"GI\":\"A\",\"IQ\":\"C\",\"SV\":\"A\",\"GM\":\"C\",\"KI\":\"A\",\"BR\":\"A\",\"MZ\":\"C\",\"LI\":\"A\",\"ID\":\"C\",\"VE\":\"A\",\"HR\":\"A\",\"GR\":\"A\",\"BI\":\"C\",\"SA\":\"A\",\"CH\":\"A\",\"UM\":\"A\",\"SO\":\"C\",\"SN\":\"C\",\"WS\":\"A\",\"BB\":\"A\",\"UZ\":\"C\",\"ET\":\"C\",\"TV\":\"A\",\"BZ\":\"A\",\"NG\":\"C\",\"SD\":\"C\",\"MR\":\"C\",\"MH\":\"A\",\"ME\":\"A\",\"PH\":\"C\",\"TK\":\"A\",\"SL\":\"C\",\"VC\":\"A\",\"LY\":\"C\",\"MX\":\"A\",\"WF\":\"A\",\"BD\":\"C\",\"AQ\":\"C\",\"BM\":\"A\",\"IM\":\"A\",\"CZ\":\"A\",\"MN\":\"D\",\"CD\":\"C\",\"MA\":\"C\",\"SX\":\"A\",\"HM\":\"C\",\"IN\":\"D\",\"JO\":\"C\",\"NI\":\"A\",\"PL\":\"A\",\"NZ\":\"A\",\"CW\":\"A\",\"BQ\":\"A\",\"PG\":\"A\",\"TG\":\"C\",\"AZ\":\"C\",\"DM\":\"A\",\"BO\":\"A\",\"BF\":\"C\",\"MY\":\"D\",\"BJ\":\"C\",\"DZ\":\"C\",\"NA\":\"C\",\"SM\":\"A\",\"LT\":\"A\",\"NC\":\"A\",\"JM\":\"A\",\"EC\":\"A\",\"GQ\":\"C\",\"EE\":\"A\",\"UA\":\"A\",\"LB\":\"C\",\"CU\":\"A\",\"KZ\":\"C\",\"VN\":\"C\",\"PR\":\"A\",\"LA\":\"C\",\"KG\":\"C\",\"BT\":\"C\",\"KY\":\"A\",\"GY\":\"A\",\"SK\":\"A\",\"DO\":\"A\",\"UG\":\"C\",\"OM\":\"C\",\"FR\":\"A\",\"DE\":\"A\",\"UY\":\"A\",\"MG\":\"C\",\"RO\":\"A\",\"KR\":\"B\",\"GA\":\"C\",\"PY\":\"A\",\"HK\":\"B\",\"LK\":\"C\",\"TR\":\"C\",\"MQ\":\"A\",\"GW\":\"C\",\"CM\":\"C\",\"PN\":\"A\",\"PM\":\"A\"}";
        }
        return countryRegionMap;
    }
    
    
    
    public static void saveLocationType(Context context, Localizer.Type type) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        // Stored as type.toString(); getLocationType reads it back only when that text is SIM,
        // GPS, IP or TIMEZONE.
        SettingsStore.setLocationType(context, type.toString());
    }
    
    public static void saveLocation(Context context, LocationBean locationBean) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        Gson gson = new Gson();
        // Gson writes a null bean as the text "null", which loadLocationBean turns back into null,
        // so hasLocation then reports false.
        SettingsStore.setLocationBean(context, gson.toJson(locationBean));
    }
    
    public static boolean hasLocation(Context context) {
        // Does not throw on a null context: loadLocationBean returns null there, so the answer is
        // false.
        return loadLocationBean(context) != null;
    }
    
    /**
     * The context is only null-checked; the result depends on code alone, and an empty or null
     * code gives false.
     */
    public static boolean isCodeA(Context context, String code) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        return "A".equals(code);
    }
    
    public static LocationBean getLocationOrDefault(Context context) {
        LocationBean locationBean = loadLocationBean(context);
        if (locationBean == null) {
            // Fallback when nothing usable is stored; its country code "US" maps to region A.
            locationBean = new LocationBean(
            3, "North America", "北美洲", "US",
                    "United States of America", "美国", null);
        }
        return locationBean;
    }
   
    /**
     * Looks the bean's country code up in the embedded map, e.g. "JP" gives "B" and "IN" gives
     * "D". A code missing from the map, or an exception while parsing, falls back to "A".
     */
    public static String getRegionCode(Context context, LocationBean location) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        if (location == null) {
            throw new NullPointerException("locationBean == null");
        }

        try {
            JSONObject countryJsonObject = new JSONObject(getCountryRegionJson());

            // isNull is true both for an absent key and for a JSON null, so getString runs only on
            // a present, non-null entry.
            if (!countryJsonObject.isNull(location.getCountry_code())) {
                return countryJsonObject.getString(location.getCountry_code());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // default is A.
        return "A";
    }
    
    /**
     * Same pattern as isCodeA, for the letter B.
     */
    public static boolean isCodeB(Context context, String code) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        if (TextUtils.isEmpty(code)) {
            return false;
        }
        return "B".equals(code);
    }
    
    public static boolean isRegionBOrD(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        // With no stored location the default US entry gives "A", so this returns false.
        String regionCode = getRegionCode(context, getLocationOrDefault(context));

        return "B".equals(regionCode) || "D".equals(regionCode);
    }
    
    public static boolean isCodeC(Context context, String code) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        if (TextUtils.isEmpty(code)) {
            return false;
        }
        return "C".equals(code);
    }
    
    public static boolean isRegionAOrC(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        // With no stored location the default US entry gives "A", so this returns true.
        String regionCode = getRegionCode(context, getLocationOrDefault(context));

        return "A".equals(regionCode) || "C".equals(regionCode);
    }
    
    public static boolean isCodeD(Context context, String code) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        if (TextUtils.isEmpty(code)) {
            return false;
        }
        return "D".equals(code);
    }
    
    public static boolean isRegionA(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        // Also true when no location is stored, through the US default.
        return "A".equals(getRegionCode(context, getLocationOrDefault(context)));
    }
    
    public static boolean isIndia(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        // Compares the stored country code, so the US default yields false.
        return "IN".equals(getLocationOrDefault(context).getCountry_code());
    }
    
    public static boolean isJapan(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        return "JP".equals(getLocationOrDefault(context).getCountry_code());
    }
    
    /**
     * Never returns null: a missing telephony service or a null SIM value both give an empty
     * string.
     */
    public static String getSimCountryIso(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = null;
        if (telephonyManager != null) {
            countryIso = telephonyManager.getSimCountryIso();
        }
        countryIso = countryIso == null ? "" : countryIso;
        return countryIso;
    }
    
    public static Localizer.Type getLocationType(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        // Unknown or missing stored text leaves type null, which callers must handle.
        String locationType = SettingsStore.getLocationType(context);
        Localizer.Type type = null;
        if ("SIM".equals(locationType)) {
            type = Localizer.Type.SIM;
        } else if ("GPS".equals(locationType)) {
            type = Localizer.Type.GPS;
        } else if ("IP".equals(locationType)) {
            type = Localizer.Type.IP;
        } else if ("TIMEZONE".equals(locationType)) {
            type = Localizer.Type.TIMEZONE;
        }
        return type;
    }
    
    public static LocationBean getSimOrGpsLocation(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        LocationBean locationBean = null;
        // Settings are read twice through getLocationType. For SIM or GPS the result is the stored
        // bean or the US default; every other type, including null, gives null.
        if (getLocationType(context) == Localizer.Type.SIM || getLocationType(context) == Localizer.Type.GPS) {
            locationBean = getLocationOrDefault(context);
        }
        return locationBean;
    }
    
    /**
     * Returns null for a null context, an empty stored string, or JSON that Gson can't parse; the
     * parse exception is printed, not thrown.
     */
    private static LocationBean loadLocationBean(Context context) {
        LocationBean locationBean = null;
        if (context != null) {
            String locationJson = SettingsStore.getLocationBean(context);
            if (!TextUtils.isEmpty(locationJson)) {
                try {
                    Gson gson = new Gson();
                    locationBean = gson.fromJson(locationJson, LocationBean.class);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return locationBean;
    }


}

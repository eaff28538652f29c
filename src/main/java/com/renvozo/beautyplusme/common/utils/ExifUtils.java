/*
 * Reads and rewrites EXIF tags on image files through android.media.ExifInterface: the software
 * name, device make and model, orientation, and a mirrored form of the orientation. Each writer
 * opens the file, sets tags and calls saveAttributes, so the path must be an existing image that
 * ExifInterface can save. Failures are logged rather than thrown, except that setOrientation and
 * setAttribute catch only IOException. convertToDms, with the two ref helpers, turns decimal
 * degrees into EXIF GPS rational text.
 */
package com.renvozo.beautyplusme.common.utils;

import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class ExifUtils {

    public static final String LOG_TAG = "EXIF";
    /**
     * The software tag
     */
    public static final String EXIF_KEY_SOFTWARE = "Software";

    /**
     * The software name written to the software tag
     */
    public static final String SOFTWARE_VALUE = "BeautyPlus Me for Android";

    /**
     * Save the software tag
     *
     * @param filePath The file to be saved
     */
    public static void writeSoftware(String filePath) {
        try {
            // Throws when the file can't be opened as an image; the catch below logs it.
            ExifInterface exif = new ExifInterface(filePath);
            exif.setAttribute(EXIF_KEY_SOFTWARE, SOFTWARE_VALUE);
            exif.saveAttributes();
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            Log.d(LOG_TAG, "无法保存EXIF");
        }
    }

    /**
     * Save the software tag
     *
     * @param filePath The file to be saved
     */
    public static void writeSoftwareAndGps(String filePath) {
        // Writes the Software tag and saves; GPS tags are added only when their coordinate strings
        // are non-empty.
        try {
            ExifInterface exif = new ExifInterface(filePath);
            exif.setAttribute(EXIF_KEY_SOFTWARE, SOFTWARE_VALUE);
            String latitude = null;
            if (!TextUtils.isEmpty(latitude)) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                        convertToDms(Double.valueOf(latitude)));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, getLatitudeRef(Double.valueOf(latitude)));
            }
            String longitude = null;
            if (!TextUtils.isEmpty(longitude)) {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                        convertToDms(Double.valueOf(longitude)));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, getLongitudeRef(Double.valueOf(longitude)));
            }
            exif.saveAttributes();
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            Log.d(LOG_TAG, "无法保存EXIF");
        }
    }

    public static void writeDeviceInfo(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER.toString());
            exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL.toString());
            // Also resets orientation to 1, the EXIF value for normal, unrotated display.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
            exif.saveAttributes();
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            Log.d(LOG_TAG, "无法保存EXIF");
        }
    }

    public static String getLatitudeRef(double lat) {
        // Zero counts as north, as a zero longitude counts as east below.
        return lat < 0.0d ? "S" : "N";
    }

    public static String getLongitudeRef(double lon) {
        return lon < 0.0d ? "W" : "E";
    }

    public static String convertToDms(double d) {
        // Location.FORMAT_SECONDS gives "degrees:minutes:seconds". Each field
        // becomes one EXIF rational, and the hemisphere goes in a separate ref tag from
        // getLatitudeRef or getLongitudeRef.
        String dms = Location.convert(Math.abs(d), Location.FORMAT_SECONDS);
        String[] splits = dms.split(":");
        // Location.convert may use a locale decimal comma, so it is swapped for a dot before
        // parsing, and seconds are kept to thousandths. E.g. 12.5125 gives degrees 12, minutes 30
        // and seconds of about 45, so the result is "12/1,30/1,45000/1000".
        long seconds = Math.round(Double.parseDouble(splits[2].replace(',', '.')) * 1000);
        return splits[0] + "/1," + splits[1] + "/1," + seconds + "/1000";
    }

    /**
     * 修正图片Exif旋转信息
     */
    public static void rotateOrientation(String file) {
        try {
            ExifInterface exif = new ExifInterface(file);//读取Exif信息
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, ExifUtils.SOFTWARE_VALUE);//设置软件名

            //获取旋转标志
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("cpy", "exif:" + orientation);
            //处理旋转标志
            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = ExifInterface.ORIENTATION_FLIP_VERTICAL;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    orientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    orientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = ExifInterface.ORIENTATION_TRANSVERSE;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    orientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = ExifInterface.ORIENTATION_TRANSPOSE;
                    break;
                default:
                    break;

            }
            Log.d("cpy", "after exif:" + orientation);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION,String.valueOf(orientation));
            exif.saveAttributes();//保存信息
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            Log.d(LOG_TAG, "无法保存EXIF");
        }
    }

    public static void logExifInfo(String file) {
        try {
            ExifInterface exif = new ExifInterface(file);
            if (exif != null) {
                // Missing tags come back null and are appended as the text "null".
                StringBuilder builder = new StringBuilder("");
                builder.append("make:");
                builder.append(exif.getAttribute(ExifInterface.TAG_MAKE));
                builder.append("model:");
                builder.append(exif.getAttribute(ExifInterface.TAG_MODEL));
                builder.append("software:");
                builder.append(exif.getAttribute(ExifInterface.TAG_SOFTWARE));
                builder.append("orientation:");
                builder.append(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
                builder.append("flash:");
                builder.append(exif.getAttribute(ExifInterface.TAG_FLASH));
                Log.i("cpy", builder.toString());
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            Log.d(LOG_TAG, "无法保存EXIF");
        }
    }

    /**
     * displayOrientation is stored as given, so it must already be an EXIF orientation code, not
     * degrees.
     */
    public static void setOrientation(String filePath, int displayOrientation) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
            if (exif != null) {

                Log.d("cpy", "new exif:" + displayOrientation);

                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        Integer.toString(displayOrientation));
                exif.saveAttributes();
            }
        } catch (IOException e) {
            // Only IOException is caught; other runtime exceptions from ExifInterface reach the
            // caller.
            Log.e(LOG_TAG, "cannot read exif", e);
        }
    }

    public static void setAttributeInt(String filePath, String exifTag, int value) {
        // Writes the decimal string of value, e.g. 6 becomes "6".
        setAttribute(filePath, exifTag, Integer.toString(value));
    }

    public static void setAttribute(String filePath, String exifTag, String value) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            exif.setAttribute(exifTag, value);
            exif.saveAttributes();
        } catch (IOException e) {
            Log.w(LOG_TAG, e);
            Log.d(LOG_TAG, "无法保存EXIF");
        }
    }

    /**
     * 读取图片的旋转的角度
     *
     * @param path 图片绝对路径
     * @return 图片的旋转角度
     */
    public static int readRotationDegrees(String path) {
        // An unreadable file leaves exif null, and the method falls through to 0.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            Log.e(LOG_TAG, "cannot read exif", e);
        }
        if (exif != null) {
            // -1 marks a missing tag; it, a normal value and any mirrored value all end as 0
            // degrees.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }
}

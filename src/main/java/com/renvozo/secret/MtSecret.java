/*
 * Provides static wrappers around native string-encoding routines from the mtcrypt library, which
 * the static initializer loads when the class is first initialized. Each public method logs an
 * error and returns null when val is null; otherwise it passes val straight to one of three native
 * entry points.
 */
package com.renvozo.secret;

import android.util.Log;

public class MtSecret
{

    /**
       * 一次性加密调用API
       * @param val: val是需要加密的数据内容
       * @return: 返回字符串加密之后的数据
       */
    private static native String mtDesEncode(String val, String key, final boolean vsencrypt, boolean keyIndex);

    /**
     * vs加密, 由 libmtcrypt 实现
     */
    private static native String desVsEncode(String val, final boolean vsencrypt);
    
    /**
     * 按密钥索引加密, 由 libmtcrypt 实现
     */
    private static native String DesEncodeWithKeyIndex(String val, int keyIdx);
    
    /**
     * val is null return null.
     */
    public static String encodeWithKeyIndex(String val,int keyIdx)
    {
    	if(val==null){
    		Log.e("MtSecret", "val is null");
    		return null;
    	}
        return DesEncodeWithKeyIndex(val,keyIdx);
    }

    /**
     * 默认加密
     * @param val
     * @return
     */
    public static String encode(String val,String key)
    {
        if (val != null) {
        	return mtDesEncode(val,key, false, false);
        } else {
    		Log.e("MtSecret", "val is null");
        }
        return null;
    }
    
    public static String encodeWithFlag(String val,String key,boolean flag)
    {
        if (val != null) {
        	// encode passes false for both flags and encodeAlt passes true and false, while this
        	// method passes true plus the caller's flag. These three differ only in the two
        	// booleans handed to mtDesEncode.
        	return mtDesEncode(val,key,true,flag);
        } else {
    		Log.e("MtSecret", "val is null");
        }
        return null;
    }

    public static String encodeVs(String val,boolean flag)
    {
        if (val != null) {
        	return desVsEncode(val,flag);
        } else {
    		Log.e("MtSecret", "val is null");
        }
        return null;
    }

    public static String encodeAlt(String val,String key)
    {
        if (val != null) {
            return mtDesEncode(val,key,true, false);
        } else {
            Log.e("MtSecret", "val is null");
        }
        return null;
    }

    static {
        // This runs once, when the class is initialized. If the library cannot be found,
        // loadLibrary throws UnsatisfiedLinkError, and none of the native methods above can be
        // called.
        System.loadLibrary("mtcrypt");
    }
}

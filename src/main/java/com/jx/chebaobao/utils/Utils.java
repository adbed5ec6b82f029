/*
 * Static helpers for reading this app's package name and version, checking external-storage state
 * and choosing a root directory, turning Unix-second timestamps into short display strings, and
 * hashing text to uppercase hex MD5. The root path prefers the mounted external storage and falls
 * back to the data directory.
 */
package com.jx.chebaobao.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility class
 */
public class Utils {

    static String masterPassword = "0123456789012345";// 此为加密字

    /**
     * 获取应用程序的包名
     *
     * @param ctx
     * @return
     */
    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /**
     * 得到应用程序的版本Code
     *
     * @param ctx
     * @return 应用程序的版本Code
     */
    public static int getAppPackageVersionCode(Context ctx) {
        // Looks up this app's own package; a NameNotFoundException or a null PackageInfo makes the
        // method fall through to -1.
        try {
            PackageManager pkgMgr = ctx.getPackageManager();
            String packageName = ctx.getPackageName();
            PackageInfo pkgInfo = pkgMgr.getPackageInfo(packageName, 0);
            if (pkgInfo != null)
                return pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 版本名称
     *
     * @param ctx
     * @return
     */
    public static String getAppPackageVersionName(Context ctx) {
        // Same lookup as the version code, but the fallback is null instead of -1.
        try {
            PackageManager pkgMgr = ctx.getPackageManager();
            String packageName = ctx.getPackageName();
            PackageInfo pkgInfo = pkgMgr.getPackageInfo(packageName, 0);
            if (pkgInfo != null)
                return pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * 获取SD路径
     *
     * @return
     */
    public static String getSDcardPath() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        return sdcardDir.getAbsolutePath();
    }

    /**
     * 判断是否有SD卡的存在
     *
     * @return
     */
    public static boolean isSdCardAvailable() {
        // compareTo returning 0 means the strings are equal, so this gives the same answer as
        // hasSDCard.
        return Environment.getExternalStorageState().compareTo(
                android.os.Environment.MEDIA_MOUNTED) == 0;
    }

    /**
     * 判断SD卡外存是否可用
     *
     * @return boolean
     */
    public static boolean hasSDCard() {

        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取手机根目录井加上 切杠 "/"
     *
     * @return
     */
    public static String getRootFilePath() {
        // Both branches end with "/", so callers can append relative names directly, as
        // FileManager does with "com.sampleapp/files/".
        if (hasSDCard()) { // For SD Card
            return Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/";
        } else {
            return Environment.getDataDirectory().getAbsolutePath() + "/data/";
        }
    }


    // 显示时间
    public static String getStringTime(String time) {
        new SimpleDateFormat("yyyy\ufffd\ufffdMM\ufffd\ufffddd\ufffd\ufffdHH\u02b1mm\ufffd\ufffdss\ufffd\ufffd");
        // The input is seconds since the epoch as a decimal string; a non-numeric or null string
        // throws NumberFormatException. Seconds are multiplied by 1000 to get the milliseconds
        // Date expects.
        long times = Long.valueOf(time);
        Date date = new Date(times * 1000L);
        // Calendar.getInstance uses the device's default time zone, so the same timestamp can show
        // a different day or hour on another device.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH counts from 0, hence the +1. Hour and minute are appended without zero
        // padding, so 9:05 renders as 9:5.
        int MM = cal.get(Calendar.MONTH) + 1;
        int dd = cal.get(Calendar.DATE);
        int hh = cal.get(Calendar.HOUR_OF_DAY);
        int mm = cal.get(Calendar.MINUTE);
        return MM + "\ufffd\ufffd" + dd + "\ufffd\ufffd" + "  " + hh + ":" + mm;
    }


    // 显示时间
    public static String getNetTime(String time) {
        new SimpleDateFormat("yyyy\ufffd\ufffdMM\ufffd\ufffddd\ufffd\ufffdHH\u02b1mm\ufffd\ufffdss\ufffd\ufffd");

        long times = Long.valueOf(time);
        Date date = new Date(times * 1000L);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int yy = cal.get(Calendar.YEAR);
        int MM = cal.get(Calendar.MONTH) + 1;
        int dd = cal.get(Calendar.DATE);
        cal.get(Calendar.HOUR_OF_DAY);
        cal.get(Calendar.MINUTE);
        // Fields are unpadded, e.g. the 7th of March renders as year.3.7.
        return yy + "." + MM + "." + dd;
    }

    /**
     * @param art 做MD5位数效验
     * @return
     */
    public static String MD5Str(String art) {
        // The input is hashed as UTF-8 bytes; the 16-byte digest becomes 32 uppercase hex
        // characters.
        MessageDigest messageDigest = null;
        try {
            // 返回实现指定摘要算法的 MessageDigest 对象。
            messageDigest = MessageDigest.getInstance("MD5");
            // 重置摘要
            messageDigest.reset();
            // 使用指定的字节数组更新摘要
            messageDigest.update(art.getBytes("UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 只有一位的十六进制数前面补 '0'
        byte[] resultByte = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < resultByte.length; i++) {

            // Masking with 0xFF turns the signed byte into 0..255; values below 16 give a single
            // hex digit, so a "0" is prepended, e.g. byte 0x0A gives "a", then "0a", and finally
            // "0A".
            if (Integer.toHexString(0xFF & resultByte[i]).length() == 1) {
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & resultByte[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & resultByte[i]));
            }
        }

        return md5StrBuff.toString().toUpperCase();
    }


}

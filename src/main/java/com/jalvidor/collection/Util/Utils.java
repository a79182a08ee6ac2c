/*
 * Two static checks: whether a string is a network address that also matches the platform's
 * web-URL pattern, and whether the package manager knows a package.
 */
package com.jalvidor.collection.Util;

import android.content.pm.PackageManager;
import android.util.Patterns;
import android.webkit.URLUtil;

public class Utils {

    /**
     * True for an http or https address, e.g. "https://plm.example.com" or "http://localhost:8080".
     */
    public static boolean URLIsValid(String url) {
        return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws matters.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Computes the SHA-1 fingerprint of this app's first signing certificate as a hex string.
 * YoutubeClient's interceptor sends it with each request. A failed package lookup or a missing
 * hash algorithm yields an empty string.
 */
package com.yy.adam.yplayer.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.common.io.BaseEncoding;
import com.yy.adam.yplayer.MainApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppSignature {
    public static String getSignatureSha1() {
        try {
            PackageInfo info = MainApp.getAppContext().getPackageManager()
                    .getPackageInfo(MainApp.getAppContext().getPackageName(),
                            PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is hashed, and an empty array falls through to the
            // empty-string return.
            if (signatures.length > 0) {
                byte[] cert = signatures[0].toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(cert);
                // Guava's base16 gives uppercase hex with no separators, so the 20-byte SHA-1
                // digest becomes 40 characters.
                return BaseEncoding.base16().encode(md.digest());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}

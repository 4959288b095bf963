package com.galmetra.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * The key requests are signed with: the MD5 hex of the app's signing certificate, or of its
 * package name when the package carries no signature.
 */
public class PubKeySignature {
    private static String publicKey;

    public static String getPublicKey(Context context) {
        if (publicKey == null) {
            String source = context.getPackageName();
            try {
                Signature[] signatures = context.getPackageManager()
                        .getPackageInfo(source, PackageManager.GET_SIGNATURES).signatures;
                if (signatures != null && signatures.length > 0) {
                    source = signatures[0].toCharsString();
                }
            } catch (Exception ignored) {
            }
            publicKey = EncryptUtils.md5Hex(source);
        }
        return publicKey;
    }
}

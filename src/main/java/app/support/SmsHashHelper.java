/*
 * Computes the 11-character app hash used by the SMS Retriever API to match a verification message
 * to this app. It joins the package name and the signing certificate string with a space, hashes
 * them with SHA-256, keeps the first bytes and Base64-encodes them. Failures are logged.
 */
package app.support;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SmsHashHelper extends ContextWrapper {

    public static final String TAG = SmsHashHelper.class.getSimpleName();

    public SmsHashHelper(Context base) {
        super(base);
    }

    public static String createHash(String packageName, String signature) {
        String toBeHash = packageName + " " + signature;
        String hashIs = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(toBeHash.getBytes(StandardCharsets.UTF_8));
            byte[] digest = messageDigest.digest();
            // Nine bytes are 72 bits, which Base64 encodes as exactly 12 characters with no
            // padding; the substring below keeps the first 11.
            int truncatedLength = 9;
            byte[] truncated = Arrays.copyOfRange(digest, 0, truncatedLength);
            String encodedStr = Base64.encodeToString(truncated, Base64.NO_PADDING | Base64.NO_WRAP);
            encodedStr = encodedStr.substring(0, 11);
            hashIs = encodedStr;
            Log.v(TAG + "sms_sample_test", String.format("pkg: %s -- hash: %s", packageName, hashIs));
        } catch (NoSuchAlgorithmException ex) {
            Log.v(TAG + "sms_sample_test", "hash:NoSuchAlgorithm", ex);
        }
        // Null only when SHA-256 is unavailable and the catch branch ran.
        return hashIs;
    }

}

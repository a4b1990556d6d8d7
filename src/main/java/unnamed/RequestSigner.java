/*
 * Computes the X-Signature value for a request body: an HMAC-SHA256 over the body bytes, keyed by
 * a value decoded from a Base64 constant, written as 64 lowercase hex characters.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {

   public static String sign(String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {

      // Decode the signing key
      String secretKeyString = new String(Base64.decode(
            "cW0ybjQzJGtqZGYq".getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
      SecretKeySpec signingKey = new SecretKeySpec(secretKeyString.getBytes(), "HmacSHA256");

      // Get an HmacSHA256 Mac instance and initialize with the signing key
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(signingKey);

      // Compute the hmac on input data bytes
      byte[] rawMac = mac.doFinal(data.getBytes());

      // Convert raw bytes to Hex
      String hexMac = toHex(rawMac);

      return hexMac;

   }

   private static String toHex(byte[] bytes) {
      StringBuffer sb = new StringBuffer();
      for (byte value : bytes) {
         // Masking turns negative bytes positive, so -1 becomes 255 and prints "ff"; values below
         // 16 get a leading zero, so 10 prints "0a".
         int b = value & 0xff;
         if (b < 16) {
            sb.append("0");
         }
         sb.append(Integer.toHexString(b));
      }
      return sb.toString();
   }

}

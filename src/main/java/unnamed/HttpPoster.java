/*
 * Posts a JSON string to a URL with an HMAC signature header and returns the status code and body,
 * whatever the status. It returns null whenever building, signing or sending the request throws
 * one of the caught exceptions.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpPoster {

	@SuppressWarnings("deprecation")
	public static ServerResponse post(String url, String content) {
		// Logs the whole request body through android.util.Log directly, so WappierLog's switch
		// does not silence it.
		Log.d("acme SDK", content);
		ServerResponse response = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			StringEntity se = new StringEntity(content, "UTF-8");
			se.setContentType("application/json");
			httpPost.setEntity(se);

         // Sign the body so the server can verify it
         httpPost.addHeader("X-Signature",
               RequestSigner.sign(content));

			// A new client is built for every call.
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d("acme SDK", "Status code: " + statusCode);
			// The body is read in full as text before the response object is built, so a failure
			// here also yields null.
			String res = EntityUtils.toString(httpResponse.getEntity());
			Log.d("acme SDK", res);
			response = new ServerResponse();
			response.body = res;
			response.statusCode = statusCode;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         WappierLog.warn("HMAC algorithm HmacSHA256 is not recognized: " + e.getMessage(), e);
      } catch (InvalidKeyException e) {
         e.printStackTrace();
         WappierLog.warn("HMAC key is not valid: " + e.getMessage(), e);
      }
		return response;
	}


}

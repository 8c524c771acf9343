/*
 * Verifies a purchase off the main thread by posting its package name, signature and signed JSON
 * to a URL, then mapping the reply to an ErrorType. doInBackground posts through excutePost, reads
 * a 200 reply into memory and parses its errorCode. onPostExecute hands the result to the listener
 * on the main thread. Each task instance serves one purchase.
 */
package com.ky.framework.billing;

import android.os.AsyncTask;

import com.jalrotra.internal.utils.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifyTask extends AsyncTask<Void, Void, ErrorType> {

	private final static int HTTP_TIMEOUT = 3000;

	public interface VerifyListener {
		public void onVerifyFinished(ErrorType type);
	}

	private String _url;
	private Purchase _purchase;
	private VerifyListener _listener;

	public PurchaseVerifyTask(Purchase purchase, String url,
			VerifyListener listener) {
		this._purchase = purchase;
		this._url = url;
		this._listener = listener;
	}
	
	/**
	 * Writes the body and follows 301 and 302 replies by hand, re-posting the same body to the
	 * Location URL through a recursive call. Automatic redirect following is off, so the caller
	 * receives the final connection.
	 */
	private HttpURLConnection excutePost(URLConnection conn,String postData) throws Exception {
		HttpURLConnection hc = (HttpURLConnection) conn;
		hc.setRequestMethod("POST");
		hc.setInstanceFollowRedirects(false);
		hc.setDoInput(true);
		hc.setDoOutput(true);
		hc.setConnectTimeout(10000);
		hc.setReadTimeout(10000);
		
		DataOutputStream out = new DataOutputStream(hc.getOutputStream());
		out.writeBytes(postData);
		out.flush();
		out.close();
		hc.connect();
		// check using redirect     status code  
        int status_code = hc.getResponseCode();  
        if( status_code == HttpURLConnection.HTTP_MOVED_TEMP  
                || status_code == HttpURLConnection.HTTP_MOVED_PERM) {  
            // get redirect url from "location" header field  
            String redirect_url = hc.getHeaderField("location");  
            // open the new connnection again  
            URLConnection newConnection = new URL(redirect_url).openConnection();
            return excutePost(newConnection, postData);
            
        }  
		
		return hc;
	}

	@Override
	protected ErrorType doInBackground(Void... params) {
		// Stays UNKNOWN for any non-200 status and for JSON errors such as a missing errorCode.
		ErrorType errorType = ErrorType.UNKNOWN;
		InputStream inputStream = null;
		ByteArrayOutputStream baos = null; 

		HttpURLConnection hc = null;
		try {
			URL url = new URL(_url);			
			URLConnection conn = url.openConnection();
			
			hc = excutePost(conn, genContent());
			if (hc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = hc.getInputStream();
				baos = new ByteArrayOutputStream();
				int bufSize = 1024;
				byte[] buffer = new byte[bufSize];
				int len = 0;

				
				// read blocks until it has at least one byte or returns -1 at end of stream, so >
				// 0 stops the loop only at the end.
				while ((len = inputStream.read(buffer, 0, bufSize)) > 0) {
					baos.write(buffer, 0, len);
				}

				// Decodes with the platform default charset.
				String response = baos.toString();
				JSONObject json = new JSONObject(response);
				int errorCode = json.getInt("errorCode");
				// Example: {"errorCode":0} gives NONE and {"errorCode":3} gives
				// SERVER_VERIFY_ERROR; negative codes also count as success.
				if (errorCode > 0) {
					errorType = ErrorType.SERVER_VERIFY_ERROR;
				} else {
					errorType = ErrorType.NONE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// SocketTimeoutException is itself an IOException, so every I/O failure, including a
			// refused connection, maps to TIMEOUT.
			if (e instanceof SocketTimeoutException
					|| e instanceof IOException) {
				errorType = ErrorType.TIMEOUT;
			}
		} finally {			
			if (hc != null) {
				hc.disconnect();
			}
			IOUtil.closeQuiet(inputStream);
			IOUtil.closeQuiet(baos);
		}

		return errorType;
	}

	private String genContent() throws JSONException {
		JSONObject postObj = new JSONObject();
		// Body example: {"packageName":"...","signature":"...","signedData":"..."}, where
		// signedData holds the purchase's original JSON as a string.
		postObj.put("packageName", Cocos2dxHelper.getCocos2dxPackageName());
		postObj.put("signature", _purchase.getSignature());
		postObj.put("signedData", _purchase.getOriginalJson());
		return postObj.toString();
	}

	protected void onPostExecute(ErrorType result) {
		_listener.onVerifyFinished(result);
	}


	@SuppressWarnings("unused")
	private String readInputStream(InputStream in, String charsetName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			if (in != null) {
				while ((len = in.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				return new String(baos.toByteArray(), charsetName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
}

/*
 * Sends form-encoded POST requests with fixed timeouts and reads each reply into one string.
 * getHttpPostResponseData picks sendErrorHttpPost when the URL equals Config.ERROR_REPORT_API and
 * sendHttpPost otherwise, then hands the connection to readHttpPostResponse, which reads and
 * disconnects it. A timeout while writing in sendHttpPost or while reading a reply triggers
 * sendErrorReport, which posts the same body plus the vlinkAccD value and drops the answer. Other
 * failures are logged and yield null.
 */
package com.renralia.vlink.sdk;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpPost {
	
	// HttpPost
	public static HttpURLConnection sendHttpPost(String urlString, String postData, String vlinkAccD)
	{
	  // Null is returned only if the URL cannot be parsed or opened; a failed write still returns
	  // the connection, and no error is thrown to the caller.
	  HttpURLConnection connection = null;

	  try {
	    URL url = new URL(urlString);
	    connection = (HttpURLConnection)url.openConnection();
	    connection.setRequestMethod(Config.REQUESTMETHOD_PARAMS);
	    connection.setConnectTimeout(Config.CONNECTION_TIMEOUT);
	    connection.setReadTimeout(Config.RESPONSE_TIMEOUT);
	    connection.setUseCaches(false);
	    connection.setDoInput(true);
	    connection.setDoOutput(true);
	    
	    VLinkUtil.log(String.format("URL=%s", url));
	    VLinkUtil.log(String.format("PARAMS=%s", postData));
	    
	    OutputStream out = connection.getOutputStream();
	    BufferedOutputStream writer = new BufferedOutputStream(out);
	    // getBytes() uses the platform default charset, which is UTF-8 on Android; closing the
	    // stream finishes the body, and the reply is read later.
	    writer.write(postData.getBytes(), 0, postData.getBytes().length);
	    writer.flush();
	    writer.close();
	    
	  } catch (SocketTimeoutException socketTimeout) {
	    VLinkUtil.log(String.format("Request timed out (%s)", socketTimeout));

	    // Only a timeout reports the failure; other IO errors are just logged.
	    sendErrorReport(postData, vlinkAccD);

	  } catch (IOException writeFailed) {
	    VLinkUtil.log(String.format("Request failed out (%s)", writeFailed));

	  } catch (Throwable e) {
	    VLinkUtil.log(String.format("Runtime exception (%s)", e));

	  }

	  return connection;
	}
	
	// HttpPostGetResponseData
	public static String getHttpPostResponseData(String urlString, String postData, String vlinkAccD) {
		String responseData = null;
		
		try {
			//エラー時はレスポンスデータをそのまま返す
			if (urlString.equals(Config.ERROR_REPORT_API) == true) {
				responseData = HttpPost.readHttpPostResponse(HttpPost.sendErrorHttpPost(postData, vlinkAccD));
			} else {
				responseData = HttpPost.readHttpPostResponse(HttpPost.sendHttpPost(urlString, postData, vlinkAccD));
			}
		}catch (SocketTimeoutException socketTimeout) {
			// A timeout raised while reading the reply sends a report, whose answer is dropped,
			// and the result stays null.
			VLinkUtil.log(String.format("ResponseData Request timed out (%s)", socketTimeout));
			//エラー報告を送る（その応答はAPIの結果にしない）
			HttpPost.sendErrorReport(postData, vlinkAccD);
		} catch (Exception e) {
			VLinkUtil.log(String.format("Exception (%s)", e));
		}
		
		return responseData;
	}
	
	// エラー報告を送り、その応答を読み捨てる
	private static void sendErrorReport(String postData, String vlinkAccD) {
		// Reading the reply completes the request; any failure is logged and swallowed so
		// reporting never throws to its caller.
		try {
			HttpPost.readHttpPostResponse(HttpPost.sendErrorHttpPost(postData, vlinkAccD));
		} catch (Exception e) {
			VLinkUtil.log(String.format("Exception (%s)", e));
		}
	}
	
	// HttpPostResponse
	private static String readHttpPostResponse(HttpURLConnection connection) throws Exception {
		//レスポンスデータを格納する
		StringBuffer stringResponse = new StringBuffer();

		Integer responseCode;
		try {
			responseCode = connection.getResponseCode();
			
			VLinkUtil.log(String.format("responseCode: %s", responseCode));
			
			// Statuses of 400 and above expose their body only through getErrorStream.
			InputStream in;
			//400:Bad Request
			if(responseCode >= 400){
				in = connection.getErrorStream();
			}else{
				in = connection.getInputStream();
			}
			// readLine strips line breaks, so a multi-line reply is joined into one string.
			InputStreamReader inputReader = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(inputReader);
			String line;
			while ((line = reader.readLine()) != null) {
				stringResponse.append(line);
			}
			
			VLinkUtil.log(String.format("stringResponse: %s", stringResponse));
			
		}catch (Exception e) {
			VLinkUtil.log(String.format("Failed to read response. (%s)", e.getMessage()));
			// Rethrown so getHttpPostResponseData can tell a SocketTimeoutException apart from
			// other failures.
			throw e;
		}finally{
			if(connection != null){
				// Runs on success and failure alike, releasing the connection either way.
				connection.disconnect();
			}
		}
		
		if (stringResponse != null) {
			// An empty body gives null whatever the status; a non-empty body with any status but
			// 200 becomes API_ERROR_RESPONSE, so a 500 with an HTML page returns "-1".
			if(stringResponse.length() != 0){
				String ret = stringResponse.toString();
				
				//HTTP status
				if(responseCode != null && responseCode != 200){
					if(!ret.equals(Config.API_ERROR_RESPONSE)){
						ret = Config.API_ERROR_RESPONSE;
					}
					
					VLinkUtil.log(String.format("HTTP ResponseCode: %s", responseCode));
				}
				
				return ret;
			}
		}
		return null;
	}
	
	// エラーHttpPost
	public static HttpURLConnection sendErrorHttpPost(String postData, String vlinkAccD) {
		HttpURLConnection connection = null;
		
		try {
			URL url = new URL(Config.ERROR_REPORT_API);
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod(Config.REQUESTMETHOD_PARAMS);
			connection.setConnectTimeout(Config.CONNECTION_TIMEOUT);
			connection.setReadTimeout(Config.RESPONSE_TIMEOUT);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			
			// For example, body platform_id=1 and vlinkAccD abc give platform_id=1&error_code=abc.
			String postDataError = postData + String.format(Config.ERROR_REPORT_POST_DATA, vlinkAccD);
			
			VLinkUtil.log(String.format("ERROR_URL=%s", url));
			VLinkUtil.log(String.format("ERROR_PARAMS=%s", postDataError));
			
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// writeBytes sends the low eight bits of each char, unlike the getBytes() encoding in
			// sendHttpPost.
			out.writeBytes(postDataError);
			out.flush();
			out.close();
			
		} catch (SocketTimeoutException socketTimeout) {
			// A timeout on the report itself is only logged and sends no further report.
			VLinkUtil.log(String.format("Request timed out (%s)", socketTimeout));
		} catch (IOException writeFailed) {
			VLinkUtil.log(String.format("Request failed (%s)", writeFailed));
		} catch (Throwable e) {
			VLinkUtil.log(String.format("Runtime exception (%s)", e));
		}
		return connection;
	}
}

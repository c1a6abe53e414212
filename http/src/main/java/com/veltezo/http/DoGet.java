/*
 * Sends HTTP GET requests and returns the response body as a string, using helpers and defaults
 * inherited from DoService. oriGet goes through DoService's HttpURLConnection helpers, while every
 * doGet overload funnels into the eight-argument doGet, which builds an Apache HttpClient request.
 * The shorter overloads fill in missing arguments one step at a time: the SSL flag comes from
 * isSSL(url), headers and params become null, charset becomes UTF-8, and the timeouts come from
 * DoService's defaults. The full doGet appends params to the URL as a query string and copies the
 * headers onto the request. When a log map is passed, it also records the URLs, headers,
 * timestamps and response body there.
 */
package com.veltezo.http;

import com.veltezo.util.StringUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class DoGet extends DoService {
	/**
	 * Goes through the HttpURLConnection helpers of DoService. Errors are printed and rethrown
	 * unchanged, and the connection is disconnected on every path, including when reading the
	 * response fails.
	 */
	public String oriGet(String url, Map<String, String> header,
			Map<String, String> params, String charset) throws IOException, KeyManagementException, NoSuchAlgorithmException, NoSuchProviderException {
		HttpURLConnection conn = null;
		String rsp = null;

		try {
			// The query string is built before the connection opens, so an encoding failure in
			// buildQuery leaves conn null and the finally block has nothing to disconnect.
			String query = buildQuery(params, charset);
			
			try {
				conn = getConnection(buildUrl(url, query), "GET", header);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}

			try {
				rsp = getResponseAsString(conn);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return rsp;
	}

	public String doGet(String url) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		// Only this overload and the three-map overload with a charset derive the SSL flag from
		// the URL; the boolean overloads trust the caller's flag.
		return doGet(isSSL(url), url); 
	}
	
	public String doGet(boolean isSSL,String url) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		return doGet(isSSL,url, null); 
	}
	public String doGet(boolean isSSL,String url, 
			Map<String, String> params) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		// A null header map skips the header loop in the full doGet, so only HttpClient's own
		// default headers are sent.
		return doGet(isSSL,url, null, params); 
	}
	public String doGet(boolean isSSL,String url, Map<String, String> header,
			Map<String, String> params) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		return doGet(isSSL, url, header, params,"UTF-8"); 
	}
	public String doGet(String url, 
			Map<String, String> params) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		return doGet(url, null, params); 
	}
	public String doGet(String url, Map<String, String> header,
			Map<String, String> params) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		return doGet(url, header, params,"UTF-8"); 
	}
	public String doGet(String url, Map<String, String> header,
			Map<String, String> params,String charset) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		return doGet(isSSL(url),url, header, params,charset);
	}

  public String doGet(boolean isSSL,String url, Map<String, String> headers,
		  Map<String, String> params,String charset) throws KeyManagementException, NoSuchAlgorithmException, IOException {
	  // No log map is filled, and the default timeouts of DoService apply.
	  return doGet(isSSL,url,headers, params, charset, null, default_connectionTimeout, default_readTimeout);
  } 
	
	
  /**
  * @param headers 设置请求头信息  例如：headers.put("Content-type", "application/json;charset=UTF-8");
  * @param charset 编码
  * @param connectionTimeout 连接超时时间
  * @param readTimeout  读取超时时间
  */
public String doGet(boolean isSSL,String url, 
		  Map<String, String> headers,
		  Map<String, String> params,
		  String charset,
		  Map<String,Object> logMap,
		  int connectionTimeout,
		  int readTimeout) throws KeyManagementException, NoSuchAlgorithmException, IOException {
	  // An empty charset falls back to UTF-8. It only decides how the response body is decoded.
	  if(StringUtil.isEmpty(charset)){
		  charset = "UTF-8";
	  }
	  // The URL is logged before the empty check, so an empty URL still leaves a log line before
	  // the RuntimeException.
	  logger.info("url:"+url);
	  if(StringUtil.isEmpty(url)){
		  logger.info("url is empty");
		  throw new RuntimeException("url is empty ");
	  }
	  if (logMap != null) { 
		  // These keys keep a trailing colon, unlike the later "url" key, so readers of logMap
		  // must use the exact spellings.
		  logMap.put("old_url:",url);
		  logMap.put("params:",params == null ? null:params.toString());
		  logMap.put("headers:",headers == null ? null:headers.toString());
	  }
        HttpGet httpGet = null;
        String result = null;
        // The client is created with the given timeouts before the URL is built, so a bad params
        // value still costs a client construction.
        HttpClient httpClient = createHttpClient(isSSL, connectionTimeout, readTimeout);
        if (params != null && params.keySet().size() > 0) {
            StringBuffer tempURL = new  StringBuffer(url);
            boolean isExistParam = false;
            if (url.indexOf("?") < 0) {
            	tempURL.append("?");
            }else if (!url.endsWith("?")) {
            	isExistParam = true;
            }
		
            for (String key : params.keySet()) {
                if(isExistParam) {
                	tempURL.append("&");
                }else{
                	isExistParam = true;
                }
                // Keys go in as they are. Values are form-encoded as UTF-8 whatever charset is,
                // and a null value throws NullPointerException.
                tempURL.append(key).append("=").append(URLEncoder.encode(params.get(key),"UTF-8"));
            }
            logger.info("new url：" + tempURL);
            if (logMap != null) { 
  			  // Stores the StringBuffer object itself, not a String copy; it is not appended to
  			  // after this point.
  			  logMap.put("url",tempURL);
  		  	}
            httpGet = new HttpGet(tempURL.toString());
        } else {
            httpGet = new HttpGet(url);
            if (logMap != null) { 
    			  logMap.put("url",url);
    		  }
        }
        logger.info("headers:" + headers);
        if (headers != null && headers.keySet().size() > 0) {
            for (String key : headers.keySet()) {
            	// setHeader replaces any header of the same name. A null value throws
            	// NullPointerException.
            	httpGet.setHeader(key, headers.get(key).toString());
            }
        }
        if (logMap != null) { 
        	logMap.put("happendate",new Date());
        }
        // No retry happens here: an IOException from execute propagates straight to the caller,
        // after "happendate" was logged but before "responsedate".
        HttpResponse response = httpClient.execute(httpGet);
        if (logMap != null) { 
			  logMap.put("responsedate",new Date());
		  }
        // Only status 200 with an entity yields a body. Any other status, or no entity, returns
        // null.
        if (response != null && response.getStatusLine().getStatusCode() == 200) {
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // The caller's charset, or UTF-8 after the fallback above, decodes the body
                // regardless of the response's own Content-type.
                result = EntityUtils.toString(resEntity, charset);
                if (logMap != null) { 
    				  logMap.put("response",result);
    			  }
            }
        }
        // A null result can mean a non-200 status or a 200 without an entity; callers cannot tell
        // these apart.
        return result;
    }
}

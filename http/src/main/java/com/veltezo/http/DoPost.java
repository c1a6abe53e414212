/*
 * Sends HTTP POST requests and returns the response body as a string, using timeouts, loggers and
 * connection factories inherited from DoService. Most postJSON overloads fill in defaults and pass
 * down to one of two workers: a JSON-body sender and a form-body sender, both built on Apache
 * HttpClient. Both workers add query parameters to the URL, try up to five times, and throw only
 * when every attempt fails. Two other paths use plain URLConnection: a getConnection-based JSON
 * post and sendPost. When a caller passes a logMap, it is filled with the URL, request data,
 * timestamps, errors and final response for the caller to record.
 */
package com.veltezo.http;

import com.alibaba.fastjson.JSONObject;
import com.veltezo.util.ExceptionUtil;
import com.veltezo.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DoPost extends DoService {
	public String postJSON(String url) throws UnsupportedEncodingException, KeyManagementException, NoSuchAlgorithmException{
		return postJSON(url,null);
	}
	public String postJSON(String url,Map<String,Object> logMap) throws UnsupportedEncodingException, KeyManagementException, NoSuchAlgorithmException{
		boolean isSSL = false;
		if(url.startsWith("https://")){
			isSSL = true;
		}
		// Posts an empty string body with no query parameters or extra headers.
		return postJSON(isSSL, url, null, null, "", logMap);
	}
	
	public String postJSON(boolean isSSL,String url,String json) throws UnsupportedEncodingException, KeyManagementException, NoSuchAlgorithmException{
		return postJSON(isSSL,url, null, json);
	}

	public  String postJSON(boolean isSSL, String url, Map<String, String> params, String json) throws UnsupportedEncodingException, KeyManagementException, NoSuchAlgorithmException{
		return postJSON(isSSL,url, params, null,json);
	}
	/**
	 * @param headers  Content-type application/json; charset=UTF-8
	 */
	public  String postJSON(boolean isSSL, String url, Map<String, String> params, Map<String, String> headers,String json) throws UnsupportedEncodingException, KeyManagementException, NoSuchAlgorithmException{
		return  postJSON(isSSL, url, params, headers, json,null);
	}
	
	public  String postJSON(boolean isSSL, String url, Map<String, String> params, 
			Map<String, String> headers,String json,Map<String,Object> logMap ) throws UnsupportedEncodingException, KeyManagementException, NoSuchAlgorithmException{
		return postJSON(isSSL, url,params, headers,json,logMap,default_connectionTimeout, default_readTimeout);
	}
	/**
	 * Worker for JSON bodies, which every other JSON overload with an isSSL flag ends up calling.
	 */
	@SuppressWarnings({ "deprecation", "resource" })
	public  String postJSON(boolean isSSL, String url,Map<String, String> params, 
			Map<String, String> headers,
			String json,Map<String,Object> logMap,
			int connectionTimeout,
			int readTimeout) throws UnsupportedEncodingException, KeyManagementException, NoSuchAlgorithmException{
		logger.info("url:" + url);
		logger.info("json:" + json);
		
		// The URL is logged before this check, so an empty URL still leaves a log line before the
		// RuntimeException.
		if(StringUtil.isEmpty(url)) {
			logger.info("url is empty");
			throw new RuntimeException("url is empty ");
		}
		
        // The keys "old_url:" and friends keep their trailing colons, and the rebuilt URL is
        // stored separately under "url".
        if (logMap != null) { 
        	logMap.put("old_url:", url);
        	logMap.put("params:", params == null ? null:params.toString());
        	logMap.put("headers:", headers == null ? null:headers.toString());
        	logMap.put("json:", json == null ? null:json);
        }
		
        // Builds the client with the chosen SSL mode and timeouts through the inherited factory,
        // once, before the retry loop reuses it.
        HttpClient httpClient = createHttpClient(isSSL,connectionTimeout,readTimeout);
        HttpPost httpPost = new HttpPost(url);

        if (params != null && params.keySet().size() > 0) {
        	StringBuffer tempURL = new StringBuffer(url);
        	boolean isExistParam = false;
        	// isExistParam decides whether the next pair needs a leading "&". It starts true only
        	// when the URL already has a query after "?". A URL that ends in "?" gets no extra
        	// separator.
        	if (url.indexOf("?") < 0) {
        		tempURL.append("?");
        	} else if (!url.endsWith("?")) {
        		isExistParam = true;
        	}
        	for (String key : params.keySet()) {
        		if (isExistParam) {
        			tempURL.append("&");
        		} else {
        			isExistParam = true;
        		}
        		tempURL.append(key).append("=").append(URLEncoder.encode(params.get(key),"UTF-8"));
        	}
        	logger.info("new url：" + tempURL);
        	if (logMap != null) { 
        		logMap.put("url", tempURL);
        	}
        	httpPost = new HttpPost(tempURL.toString());
        } else {
        	httpPost = new HttpPost(url);
        	if (logMap != null) { 
        		logMap.put("url", url);
        	}
        }
        logger.info("headers:" + headers);
        // The JSON Content-type default is added only when some headers are given. With null or
        // empty headers, no Content-type header is set here. The containsKey check is
        // case-sensitive, so a caller key of "Content-Type" also gets this default added.
        if (headers != null && headers.keySet().size() > 0) {
        	for (String key : headers.keySet()) {
        		httpPost.setHeader(key, headers.get(key).toString());
        	}
        	if (!headers.containsKey("Content-type")) {
        		httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
        	}
        }
			// The body is encoded as UTF-8, whatever charset the headers declare.
			StringEntity stringEntity = new StringEntity(json,"UTF-8");
        logger.info("stringEntity：" + stringEntity);
        stringEntity.setContentEncoding("UTF-8");
        httpPost.setEntity(stringEntity);
        String responseStr = null;
        HttpResponse response = null;
        
        // errormsg collects the cause detail of every failed attempt, one per line, and is stored
        // in logMap even when a later attempt succeeds.
        StringBuffer errormsg = new StringBuffer();
        int errorTimes = 0;
        // Up to five attempts on the same request. The loop breaks after the first attempt whose
        // body is read without an exception.
        for (int i = 0;i<5;i++) {
        	if (logMap != null) { 
        		logMap.put("happendate", new Date());
        	}
        	try {
        		response = httpClient.execute(httpPost);
        		if (logMap != null) { 
        			logMap.put("responsedate", new Date());
        		}
        		HttpEntity entity = response.getEntity();
        		responseStr = EntityUtils.toString(entity,"UTF-8");
        		logger.info("responseStr.:"+responseStr);
        		
        		if (logMap != null) { 
        			logMap.put("old_responseStr", responseStr);
        		}
        		// Leaving here skips the remaining attempts, so errorTimes stays below 5 and no
        		// exception is thrown.
        		break;
        	} catch (Exception e) {
        		e.printStackTrace();
        		logger.error("第"+i+"次尝试发送消息失败："+url+" 参数："+params+"头部："+headers + ";bodys:" + json+" 异常："+e.getMessage());
        		errormsg.append(ExceptionUtil.getExceptionCauseDetail(e)).append("\n");
        		errorTimes++;
        		// After a failed attempt responseStr holds the exception message, so when all five
        		// attempts fail the last message is thrown in a RuntimeException.
        		responseStr=e.getMessage();
        		if (logMap != null) { 
        			logMap.put("error_responseStr", responseStr);
        		}
        	}
        }
        if (logMap != null) { 
			logMap.put("errormsg", errormsg.toString());
		}
        // An empty result, from an empty response body or a null exception message, becomes
        // "httputils call fail:" plus the last status code. The status code is added only if some
        // execute call returned a response.
        if (StringUtil.isEmpty(responseStr)) {
        	responseStr = "httputils call fail:" + (response == null ? "":response.getStatusLine().getStatusCode());
        
        }
        if (logMap != null) { 
			logMap.put("response", responseStr);
		}
        // errorTimes reaches 5 only when all five attempts failed, because any success breaks out
        // of the loop first.
        if (errorTimes >= 5) {
        	throw new RuntimeException(responseStr);
        }
        return responseStr;
		
	}
	public String postJSON(String url, String ssl,
			String provider, String json, Map<String, String> header, Map<String, Object> logMap) throws KeyManagementException, NoSuchAlgorithmException, NoSuchProviderException, IOException {
		return postJSON(url,ssl,provider, json, header, logMap, default_connectionTimeout, default_readTimeout);
	}
   /**
    * JSON post over a connection made by the inherited getConnection using the given ssl and
    * provider names. There is no retry: I/O failures propagate to the caller.
    */
   public String postJSON(String url, String ssl,
		String provider, String json, Map<String, String> header, Map<String, Object> logMap,int connectionTimeout,int readTimeout) throws KeyManagementException, NoSuchAlgorithmException, NoSuchProviderException, IOException {
		HttpURLConnection http = getConnection(new URL(url), ssl,provider, "POST", header);
		http.setConnectTimeout(connectionTimeout);
		http.setReadTimeout(readTimeout);
		// Writing the body requires the connection's output stream, so getConnection is expected
		// to return a connection that allows output. The stream is closed before the response is
		// read.
		http.getOutputStream().write(json.getBytes("UTF-8"));
		http.getOutputStream().flush();
		http.getOutputStream().close();
		http.connect();
		// The response is decoded as UTF-8 whatever charset the server declares.
		String result = getStreamAsString(http.getInputStream(), "UTF-8");
		http.disconnect();
		return result;
	}
   /**
    * Posts raw content through URLConnection with one caller-chosen encoding for both the request
    * body and the response. There is no retry, and any IOException is recorded in logMap and
    * rethrown.
    */
   public String sendPost(String url, String content, int connectionTimeout,
		int readTimeout, String encoding, Map<String,String> requestProperty, Map<String,Object> logMap) throws UnsupportedEncodingException, IOException {
	    logger.info("url:" + url);
	    logger.info("content:" + content);
	    if(StringUtil.isEmpty(url)) {
			logger.info("url is empty");
			throw new RuntimeException("url is empty ");
		}
	    
	    if (logMap != null) { 
	    	logMap.put("url", url);
	    	logMap.put("requestProperty", requestProperty == null ? null:requestProperty.toString());
	    	logMap.put("content", content == null ? null:content);
	    }
	    
        //建立连接 
        BufferedWriter out = null;
        BufferedReader in = null;
        StringBuffer buf = new StringBuffer();
        try { 
            URL realUrl = new URL(url);
            URLConnection conn = realUrl.openConnection();
            //设置通用的请求属性
            if (requestProperty != null && requestProperty.size()>0) {
            	Iterator<String> it = requestProperty.keySet().iterator();
            	while (it.hasNext()) {
            		String key = it.next();
            		conn.setRequestProperty(key, requestProperty.get(key));
            	}
            }
            // A timeout of zero or less leaves the connection's own default in place instead of
            // being passed on.
            if (connectionTimeout>0) {
            	conn.setConnectTimeout(connectionTimeout);
            }
            if (readTimeout>0) {
            	conn.setReadTimeout(readTimeout);
            }
            //设置是否向HttpURLConnection输出
            conn.setDoOutput(true);
            //设置是否从HttpURLConnection读入
            conn.setDoInput(true);
            //post请求发送内容
            if (logMap != null) { 
    			logMap.put("happendate",new Date());
    		}
            out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(),encoding));
            out.write(content);
			out.flush();
            //获取返回结果
            in = new BufferedReader(new InputStreamReader(conn.getInputStream(),encoding));
            if (logMap != null) { 
    			logMap.put("responsedate",new Date());
    		}
            String line;
            // readLine drops line terminators, so a multi-line response comes back joined with no
            // newlines.
            while ((line = in.readLine()) != null) {
                buf.append(line);
            }
        } catch (UnsupportedEncodingException e) {
        	// This handler must stay ahead of the IOException one because
        	// UnsupportedEncodingException is a subclass of it. The text appended to buf is never
        	// returned, since the exception is rethrown.
        	e.printStackTrace();
            buf.append(e.getMessage());
            if (logMap != null) {
    			logMap.put("errormsg",ExceptionUtil.getExceptionCauseDetail(e));
    		}
            throw e;
        } catch (IOException e) {
        	e.printStackTrace();
        	buf.append(e.getMessage());
        	if (logMap != null) { 
    			logMap.put("errormsg",ExceptionUtil.getExceptionCauseDetail(e));
    		}
        	throw e;
        }finally { // 使用finally块来关闭输出流、输入流
            // Closes the reader before the writer. A failure while closing is only printed, so it
            // cannot replace the exception being rethrown.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (logMap != null) { 
			logMap.put("response",buf.toString());
		}
        return buf.toString();
    }
	@SuppressWarnings({"rawtypes", "deprecation" })
	public String postJSON(boolean isSSL, String url, Map<String, String> params, Map<String, String> headers,Map<String, String> values) throws UnsupportedEncodingException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException{
  		return postJSON(isSSL,url, params, headers, values,null);
	  	}
	@SuppressWarnings({"resource", "deprecation" })
	public String postJSON(boolean isSSL, String url, Map<String, String> params, 
  		Map<String, String> headers,Map<String, String> values,Map<String,Object> logMap
  		) throws UnsupportedEncodingException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException{
  		return postJSON(isSSL, url, params, headers, values,logMap,default_connectionTimeout, default_readTimeout);
	  	}
		/**
		 * Worker for form bodies. Each entry of values is sent as a name/value pair using the
		 * toString of its key and value.
		 */
		@SuppressWarnings("resource")
		public String postJSON(boolean isSSL, String url, Map<String, String> params, 
		Map<String, String> headers,Map values,Map<String,Object> logMap, int connectionTimeout,int readTimeout
		) throws UnsupportedEncodingException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException{

  		logger.info("url：" + url);
  		logger.info("values：" + values);
		// When Content-type is exactly "application/json; charset=UTF-8", values is serialized
		// with fastjson and sent through the JSON worker instead. This check reads headers before
		// any null test.
		if ("application/json; charset=UTF-8".equals(headers.get("Content-type"))) {
	  		return postJSON(isSSL, url, params, headers, new JSONObject(values).toJSONString(),logMap,connectionTimeout,readTimeout);
	  	}
		if(StringUtil.isEmpty(url)) {
			logger.info("url is empty");
			throw new RuntimeException("url is empty ");
		}
        // The form worker builds its query string the same way as the JSON worker, but does not
        // store the rebuilt URL in logMap.
        HttpClient httpClient = createHttpClient(isSSL,connectionTimeout,readTimeout);
        HttpPost httpPost = new HttpPost(url);
        
        if (params != null && params.keySet().size() > 0) {
            StringBuffer tempURL = new StringBuffer(url);
            boolean isExistParam = false;
            if (url.indexOf("?") < 0) {
            	tempURL.append("?");
            } else if (!url.endsWith("?")) {
            	isExistParam = true;
            }
            for (String key : params.keySet()) {
                if (isExistParam) {
                	tempURL.append("&");
                } else {
                	isExistParam = true;
                }
                tempURL.append(key).append("=").append(URLEncoder.encode(params.get(key),"UTF-8"));
            }
            logger.info("new url：" + tempURL);
            httpPost = new HttpPost(tempURL.toString());
        } else {
            httpPost = new HttpPost(url);
        }
        // Added before the caller's headers, so a caller "Connection" header replaces it through
        // setHeader.
        httpPost.addHeader("Connection","Close");
        logger.info("headers：" + headers);
        if (headers != null && headers.keySet().size() > 0) {
            for (String key : headers.keySet()) {
            	httpPost.setHeader(key, headers.get(key).toString());
            }
            // With non-empty headers lacking the exact key "Content-type", the form default is
            // added. A JSON Content-type never reaches this point because of the earlier
            // delegation.
            if (!headers.containsKey("Content-type")) {
            	httpPost.setHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
        }
        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Iterator iterator = values.keySet().iterator(); iterator.hasNext();) {
			Object key = iterator.next();
			list.add(new BasicNameValuePair(key.toString(), values.get(key).toString()));
		}
        // Pairs are URL-encoded as UTF-8 in the iteration order of values.
        UrlEncodedFormEntity data = new UrlEncodedFormEntity(list, "UTF-8");
        httpPost.setEntity(data);
        String responseStr = null;
        HttpResponse response = null;
        
        StringBuffer errormsg = new StringBuffer();
        int errorTimes = 0;
        // Same five-attempt retry as the JSON worker, but it stores no per-attempt response or
        // error entries in logMap.
        for (int i = 0; i < 5; i++) {
        	if (logMap != null) { 
      	      logMap.put("happendate", new Date());
      	  	}
        	try {
        		response = httpClient.execute(httpPost);
        		if (logMap != null) { 
        			logMap.put("responsedate", new Date());
        		}
        		HttpEntity entity = response.getEntity();
        		responseStr = EntityUtils.toString(entity,"UTF-8");
        		logger.info("responseStr.:"+responseStr);
        		break;
        	} catch (Exception e) {
        		e.printStackTrace();
        		logger.error("第"+i+"次尝试发送消息失败："+url+" 参数："+params+"头部："+headers + ";bodys:" + values+" 异常："+e.getMessage());
        		errormsg.append(ExceptionUtil.getExceptionCauseDetail(e)).append("\n");
        		errorTimes++;
        		responseStr=e.getMessage();
        	}
        }
        if (logMap != null) { 
			logMap.put("errormsg", errormsg.toString());
		}
        if (StringUtil.isEmpty(responseStr)) {
        	responseStr = "httputils call fail:" + (response == null ? "":response.getStatusLine().getStatusCode());
        
        }
        if (logMap != null) { 
			logMap.put("response", responseStr);
		}
        // As in the JSON worker, this throws only after five failures, with the last exception
        // message or the fallback text.
        if (errorTimes >= 5) {
        	throw new RuntimeException(responseStr);
        }
        return responseStr;
		
	}
	
}

/*
 * Supplies the parts an HTTP call needs and leaves sending the request to subclasses: an Apache
 * HttpClient with connect and socket timeouts, a URL-encoded query string, a URL with that query
 * appended, a configured HttpURLConnection, and the decoded response text. A typical path runs
 * buildQuery, passes its result to buildUrl, opens the connection with getConnection, and reads
 * the reply with getResponseAsString, which hands the stream to getStreamAsString. The two default
 * timeout fields are shared state. getConnection applies them to every connection it opens, while
 * createHttpClient uses only the timeouts passed to it.
 */
package com.veltezo.http;

import com.veltezo.log.Logger;
import com.veltezo.log.LoggerFactory;
import com.veltezo.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

/**
 * HttpClient and HttpURLConnection helpers shared by DoGet and DoPost. https connections accept
 * the server's certificate without checking it and skip the host name check, so self-signed
 * servers can be reached.
 */
public abstract class DoService {
	/**
	 * Named after the runtime subclass, because getClass() is used rather than the literal
	 * DoService.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 默认连接超时、读取超时(毫秒)
	 */
	protected int default_connectionTimeout = 30000;
	protected int default_readTimeout = 30000;

	private static final TrustManager[] TRUST_ALL = new TrustManager[] { new X509TrustManager() {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	} };

	protected boolean isSSL(String url) {
		return url.startsWith("https://");
	}

	/**
	 * Both timeouts are in milliseconds: the first bounds the TCP connect and the second becomes
	 * the socket timeout for waiting on data. When isSSL is false, the builder keeps its default
	 * socket factories.
	 */
	protected HttpClient createHttpClient(boolean isSSL, int connectionTimeout, int readTimeout) throws KeyManagementException, NoSuchAlgorithmException {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(connectionTimeout).setSocketTimeout(readTimeout).build();
		HttpClientBuilder builder = HttpClients.custom().setDefaultRequestConfig(config);
		if (isSSL) {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, TRUST_ALL, new SecureRandom());
			builder.setSSLSocketFactory(new SSLConnectionSocketFactory(ctx, NoopHostnameVerifier.INSTANCE));
		}
		return builder.build();
	}

	/**
	 * "k1=v1&k2=v2" with the values URL-encoded in charset; null for no params
	 */
	protected String buildQuery(Map<String, String> params, String charset) throws IOException {
		// Null and empty maps both yield null rather than "", and buildUrl treats that as no query
		// at all.
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The separator goes before every pair except the first, so the result has no leading
			// or trailing '&'.
			if (query.length() > 0) {
				query.append("&");
			}
			// Only values are encoded; keys go in verbatim. URLEncoder turns a space into '+', so
			// {a="x y"} gives "a=x+y". A null value throws NullPointerException, and an unknown
			// charset throws UnsupportedEncodingException, which is why the method declares
			// IOException.
			query.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), charset));
		}
		return query.toString();
	}

	protected URL buildUrl(String url, String query) throws MalformedURLException {
		// A null or empty query leaves the url as given.
		if (StringUtil.isEmpty(query)) {
			return new URL(url);
		}
		// There are three cases for adding the query. A url with no '?' gets "?query". A url
		// ending in '?' gets the query appended directly. Otherwise '&' joins it to the existing
		// query, so "/ori?k=v" plus "a=1" becomes "/ori?k=v&a=1".
		if (url.indexOf("?") < 0) {
			return new URL(url + "?" + query);
		}
		return new URL(url.endsWith("?") ? url + query : url + "&" + query);
	}

	protected HttpURLConnection getConnection(URL url, String method, Map<String, String> headers) throws IOException, KeyManagementException, NoSuchAlgorithmException, NoSuchProviderException {
		// The provider must be installed, or SSLContext.getInstance throws NoSuchProviderException
		// for https urls.
		return getConnection(url, "TLS", "SunJSSE", method, headers);
	}

	protected HttpURLConnection getConnection(URL url, String ssl, String provider, String method, Map<String, String> headers) throws IOException, KeyManagementException, NoSuchAlgorithmException, NoSuchProviderException {
		HttpURLConnection conn;
		// The branch is chosen from the URL's protocol compared with HttpConstant.HTTPS, not from
		// isSSL's string prefix.
		if (HttpConstant.HTTPS.equals(url.getProtocol())) {
			SSLContext ctx = SSLContext.getInstance(ssl, provider);
			ctx.init(null, TRUST_ALL, new SecureRandom());
			HttpsURLConnection connHttps = (HttpsURLConnection) url.openConnection();
			connHttps.setSSLSocketFactory(ctx.getSocketFactory());
			connHttps.setHostnameVerifier(NoopHostnameVerifier.INSTANCE);
			conn = connHttps;
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setRequestMethod(method);
		conn.setDoInput(true);
		// Output is enabled for every method, so a caller can write a request body through
		// getOutputStream.
		conn.setDoOutput(true);
		// Timeouts come from the default fields, not from parameters, so a subclass changes them
		// by setting those fields before this call.
		conn.setConnectTimeout(default_connectionTimeout);
		conn.setReadTimeout(default_readTimeout);
		// A null header map is allowed, and setRequestProperty replaces any earlier value for the
		// same key.
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		return conn;
	}

	/**
	 * 按响应Content-Type中的charset解码, 没有时用UTF-8
	 */
	protected String getResponseAsString(HttpURLConnection conn) throws IOException {
		// For a status of 400 or more, HttpURLConnection.getInputStream throws IOException, so
		// error bodies are never read here.
		String contentType = conn.getContentType();
		Charset charset = contentType == null ? null : ContentType.parse(contentType).getCharset();
		return getStreamAsString(conn.getInputStream(), charset == null ? "UTF-8" : charset.name());
	}

	protected String getStreamAsString(InputStream stream, String charset) throws IOException {
		try {
			// The finally block closes the underlying stream whether decoding succeeds or throws.
			Reader reader = new InputStreamReader(stream, charset);
			StringBuilder response = new StringBuilder();
			char[] buff = new char[1024];
			int read;
			// Reader.read blocks until at least one char is available, so with a 1024-char buffer
			// it never returns 0 and returns -1 only at end of stream.
			while ((read = reader.read(buff)) > 0) {
				response.append(buff, 0, read);
			}
			return response.toString();
		} finally {
			stream.close();
		}
	}
}

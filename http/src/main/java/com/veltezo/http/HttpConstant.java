package com.veltezo.http;

/**
 * HTTP常用常量
 */
public interface HttpConstant {
	/**
	 * http
	 */
	String HTTP = "http";
	/**
	 * https
	 */
	String HTTPS = "https";
	/**
	 * http默认端口
	 */
	int HTTP_DEF_PORT = 80;
	/**
	 * https默认端口
	 */
	int HTTPS_DEF_PORT = 443;
}

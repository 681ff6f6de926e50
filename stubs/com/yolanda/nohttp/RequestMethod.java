/*
 * Replacement for NoHttp (not served): the HTTP methods.
 */
package com.yolanda.nohttp;

public enum RequestMethod {
	GET, POST
}

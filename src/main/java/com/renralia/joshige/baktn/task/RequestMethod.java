/*
 * HTTP methods a request can be built with, as BaseHttpRequest takes them.
 */
package com.renralia.joshige.baktn.task;

/**
 * HTTPリクエストメソッド
 *
 */
public enum RequestMethod {
	GET,
	POST
}

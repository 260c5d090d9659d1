/*
 * Stand-in for microlog4android's log levels (not served by any registry).
 */
package com.google.code.microlog4android;

public enum Level {
	FATAL, ERROR, WARN, INFO, DEBUG, TRACE
}

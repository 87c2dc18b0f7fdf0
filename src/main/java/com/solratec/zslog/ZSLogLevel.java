/*
 * Ordinals run from debug 0 to exception 4, so inserting a level renumbers every later one.
 */
package com.solratec.zslog;

/**
 * Log levels in order of severity; the ordinal is compared with the server's logLevel.
 */
public enum ZSLogLevel {
    debug, info, warning, error, exception
}

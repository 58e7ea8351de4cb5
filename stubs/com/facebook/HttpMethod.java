/*
 * Stand-in for the Facebook Android SDK's HttpMethod, which no registry here serves with the
 * Parse Facebook utilities. Only the members the project calls exist.
 */
package com.facebook;

/**
 * The HTTP method of a Graph request.
 */
public enum HttpMethod {
    GET
}

/*
 * Stand-in for the NoHttp HTTP client (com.drateno.nohttp), which no registry here serves:
 * a small working replacement with the members the SDK calls, sending real HTTP.
 */
package com.drateno.nohttp;

public enum RequestMethod {
    GET, POST
}

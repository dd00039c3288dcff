/*
 * Lists the two HTTP request methods a REST client can use.
 */
package com.altarel.restclient;

public enum RequestMethod
{
    GET,POST
};

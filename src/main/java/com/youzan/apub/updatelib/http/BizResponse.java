/*
 * Generic holder for the data field of a service response.
 */
package com.youzan.apub.updatelib.http;

/** The service's response: its data, null when there is none. */
public class BizResponse<T> {
    public T data;
}

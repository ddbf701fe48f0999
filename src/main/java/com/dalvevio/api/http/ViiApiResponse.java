package com.dalvevio.api.http;

/**
 * One server answer: {"code":0,"msg":"ok","data":...}; original is the raw JSON text.
 */
public class ViiApiResponse<T> {
    public int code;
    public String msg;
    public T data;
    public String original;
}

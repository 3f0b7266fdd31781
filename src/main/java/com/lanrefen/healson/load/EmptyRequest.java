package com.lanrefen.healson.load;

/**
 * 只关心返回状态的请求
 */
public class EmptyRequest extends SimpleRequest {

}

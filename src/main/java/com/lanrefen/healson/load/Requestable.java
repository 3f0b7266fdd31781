/*
 * Saves, adds or checks a result, each given a Context and a LoadConfig.
 */
package com.lanrefen.healson.load;

import android.content.Context;

/**
 * 可缓存的请求结果
 */
public interface Requestable {

	void save(Context ctx, LoadConfig config);

	void add(Context ctx, LoadConfig config);

	void check(Context ctx, LoadConfig config);

}

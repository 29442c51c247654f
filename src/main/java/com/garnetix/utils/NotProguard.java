package com.garnetix.utils;

/**
 * 标记接口：实现类不被混淆
 */
public interface NotProguard {
}

package com.garnetix.engine.manager;

/**
 * 所有管理器的基础接口
 */
public interface BaseManager {
}

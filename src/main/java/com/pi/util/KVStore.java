package com.pi.util;

/**
 * @Description: 数据存储工具
 */
public class KVStore {

}

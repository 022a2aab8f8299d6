package com.zalralix.basic.interfaces;

/**
 * The table names that a cached query depends on.
 */
public interface ICacheKeys {
    void addKey(String tableName);
}

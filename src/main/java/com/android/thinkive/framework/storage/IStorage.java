package com.android.thinkive.framework.storage;

/**
 * A key-value store of strings.
 */
public interface IStorage {

    void saveData(String key, String value);

    String loadData(String key);

    void removeData(String key);

    void clear();

    void saveEncryptData(String key, String value);

    String getDecryptData(String key);
}

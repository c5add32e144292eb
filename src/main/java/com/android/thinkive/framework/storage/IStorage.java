package com.android.thinkive.framework.storage;

/**
 * A store of text values by key; the Encrypt/Decrypt pair keeps a value encrypted while stored.
 */
public interface IStorage {

    String loadData(String key);

    void saveData(String key, String value);

    void removeData(String key);

    void clear();

    void saveEncryptData(String key, String value);

    String getDecryptData(String key);
}

/*
 * Keeps key/value strings in a static ConcurrentHashMap shared by every MemoryStorage instance, so
 * data lasts only as long as the process. Plain values go through saveData and loadData, while
 * saveEncryptData AES-encrypts, Base64-encodes and prefixes a value with "encrypt_aes:", which
 * getDecryptData looks for to undo those steps.
 */
package com.android.thinkive.framework.storage;

import android.text.TextUtils;
import android.util.Base64;

import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.thinkive.framework.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存储存
 */
public class MemoryStorage implements IStorage {
    //内部数据集合
    private static ConcurrentHashMap<String, String> dataCache = new ConcurrentHashMap<>();

    @Override
    public String loadData(String key) {
        String result = dataCache.get(key);
        return TextUtils.isEmpty(result) ? "" : result;
    }

    @Override
    public void clear() {
        dataCache.clear();
    }

    @Override
    public void removeData(String key) {
        dataCache.remove(key);
    }

    @Override
    public String getDecryptData(String key) {
        String result = dataCache.get(key);
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        // Only values written by saveEncryptData carry the prefix; values from saveData are
        // returned as stored.
        if (result.startsWith("encrypt_aes:")) {
            result = result.replace("encrypt_aes:", "");
            try {
                byte[] bytes = Base64.decode(result,Base64.DEFAULT);
                if(bytes != null && bytes.length > 0){
                    result = new String(AESUtil.decrypt(bytes, Constant.AES_KEY.getBytes()));
                }
            } catch (Exception ignore) {
                // On failure the returned value is the Base64 text with the prefix already
                // removed, not the stored string.
                Log.w("MemoryStorage 尝试解密数据失败，直接返回源数据。");
            }
        }
        return result;
    }

    @Override
    public void saveEncryptData(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        //加密
        if (TextUtils.isEmpty(value)) {
            // An empty value is stored without the prefix, so getDecryptData returns it as "".
            dataCache.put(key, "");
        } else {
            try {
                byte[] result = AESUtil.encrypt(value.getBytes(), Constant.AES_KEY.getBytes());
                String realData = Base64.encodeToString(result,Base64.DEFAULT);
                dataCache.put(key, "encrypt_aes:" + realData);
            } catch (Exception ex) {
                // On failure nothing is written, so any earlier value under this key stays.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void saveData(String key, String value) {
        if (key == null || TextUtils.isEmpty(key)) {
            Log.w("error,save data key = null 0r key = empty");
            return;
        }
        if(null == value){
            // ConcurrentHashMap rejects null values, so null is stored as an empty string.
            value = "";
        }
        dataCache.put(key,value);
    }
}

package com.soltetra.demo;

import android.content.Context;

public class ConfigService {
    public static ConfigEntity LoadConfig(Context context) {
        return new ConfigEntity();
    }
}

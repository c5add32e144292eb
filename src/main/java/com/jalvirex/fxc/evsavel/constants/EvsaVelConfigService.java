package com.jalvirex.fxc.evsavel.constants;

public class EvsaVelConfigService {
    public static EvsaVelConfigEntity initConfig() {
        return new EvsaVelConfigEntity();
    }
}

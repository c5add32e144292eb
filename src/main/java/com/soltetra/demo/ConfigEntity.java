package com.soltetra.demo;

import com.jalvirex.fxc.evsavel.constants.EvsaVelConfigEntity;

/** The v3 screens' video settings: the same values as the E stack's. */
public class ConfigEntity extends EvsaVelConfigEntity {
}

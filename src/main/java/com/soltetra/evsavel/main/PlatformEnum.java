package com.soltetra.evsavel.main;

/**
 * The platform the SDK serves; it picks how buffers are encoded on the transparent channel.
 */
public class PlatformEnum {
    public enum PlatformType {
        PLATFORM_ELSE, PLATFORM_ELSE_PINGAN
    }
}

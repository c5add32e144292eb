package com.jalvirex.fxc.skin.inter;

/**
 * A screen or view that re-applies its skinned resources when the skin changes.
 */
public interface SkinCompatSupportable {

    void applySkin();
}

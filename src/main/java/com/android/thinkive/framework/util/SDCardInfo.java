package com.android.thinkive.framework.util;

/**
 * The framework's name for a storage volume's mount point and state
 * (com.jalvirex.tchat.utils.SDCardInfo).
 */
public class SDCardInfo extends com.jalvirex.tchat.utils.SDCardInfo {
}

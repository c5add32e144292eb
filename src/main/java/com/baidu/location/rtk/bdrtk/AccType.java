/*
 * Three accuracy levels, each carrying an integer code from 0 to 2.
 */
package com.baidu.location.rtk.bdrtk;

public enum AccType {

    LOW(0),

    NORMAL(1),

    HIGH(2);


    private int value = 0;
    private AccType(int value) {
        this.value = value;
    }
}

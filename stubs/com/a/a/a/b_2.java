// Stand-in for the outside bandwidth-class service's connection classes (obfuscated com.a.a.a.b_2).
package com.a.a.a;

public enum b_2 {
    POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN
}

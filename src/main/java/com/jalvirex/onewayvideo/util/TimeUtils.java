package com.jalvirex.onewayvideo.util;

/**
 * 时间工具类, the open base's one under this module's name
 */
public class TimeUtils extends com.jalvirex.fxc.open.base.tools.TimeUtils {
}

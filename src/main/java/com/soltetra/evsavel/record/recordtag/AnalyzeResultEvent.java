package com.soltetra.evsavel.record.recordtag;

/**
 * 录屏 业务分析回调
 * 当使用人脸识别或者自定义接口对接录制标签时，可以在返回结果时，对结果进行业务分析
 * 当不设置业务分析回调时，SDK会默认解析是否人脸识别成功，但是不会替换数据
 */
public interface AnalyzeResultEvent {
    /**
     * 业务结果分析
     * 值为：0：正常；1：异常；
     */
    int analyzeResult();

    /**
     * 业务自定义替换数据，返回null时不替换
     */
    String replaceResult();
}

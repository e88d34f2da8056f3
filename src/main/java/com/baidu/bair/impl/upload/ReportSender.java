package com.baidu.bair.impl.upload;

import android.content.Context;

import com.baidu.bair.impl.crash.report.ReportData2;

/**
 * <p/>
 * Interface define for send report
 */
public interface ReportSender
{

    /**
     * 发送错误报告至服务器端
     * 
     * @param context
     *            上下文环境对象
     * @param report
     *            报告
     * @throws SendException
     *             Exception during sending report
     */
    void send( Context context, ReportData2 report ) throws SendException;
}

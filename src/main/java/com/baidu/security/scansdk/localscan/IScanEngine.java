package com.baidu.security.scansdk.localscan;

/**
 * Define the base interface of local scan engine
 **/
public interface IScanEngine {

    /**
     * 引擎空闲
     **/
    public static final int STATE_IDLE = 0;

    /**
     * 引擎正在进行杀毒任务
     **/
    public static final int STATE_SCANNING = 0x1;

    /**
     * 引擎不工作的状态,比如调用了release之后的情况
     **/
    public static final int STATE_NOT_WORKING = 0x2;

    /**
     * 初始化引擎
     *
     * @return 初始化结果，定义在LocalScanEngineConstant.InitializeResultCode中
     */
    public int initialize();

    /**
     * 获取引擎的当前工作状态
     *
     * @return 返回引擎的当前工作状态，工作状态定义在STATE_*
     */
    public int getState();

    /**
     * 释放引擎初始化时加载的资源
     *
     * @param forceRelease 表示是否立即释放掉所有的资源，如果为false，并且当前引擎正在进行
     *                     杀毒任务的话，引擎将在扫描完成后释放掉所有的资源
     */
    public boolean release(boolean forceRelease, ScanEngineReleaseListener listener);

    /**
     * 当引擎在执行杀毒任务时，是否对计算得出的病毒文件进行预先的过滤。
     *
     * @param modes 过滤模式常量或者他们的组合
     */
    public void setPreScanFilter(int modes);

    /**
     * 扫描给定文件列表task中的所有文件
     */
    public int scanTask(Task task);

    /**
     * 取消给定的任务
     */
    public int cancelTask(Task task);

    /**
     * 取消所有任务
     */
    public boolean cancelAllTask();

}

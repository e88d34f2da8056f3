package com.baidu.security.scansdk.localscan;

/**
 * Defines the local scan engine constants
 **/
public final class LocalScanEngineConstant {

    // 描述广告的展示形式
    public static enum Style {
        // 用于Banner广告
        BANNER_AD,

        // 用于Offer墙广告
        OFFER_WALL_AD,

        // 用于弹出广告
        POP_AD,

        // 用于通知栏广告
        NOTIFICATION_AD,

        // 用于创建桌面快捷方式广告
        SHORTCUT_AD,
    }

    // 描述引擎对病毒的危险分类
    public static enum Risk {
        /**
         * 隐私窃取
         */
        PRIVACY,
        /**
         * 恶意扣费
         */
        PAYMENT,
        /**
         * 远程控制
         */
        REMOTE,
        /**
         * 恶意传播
         */
        SPREAD,
        /**
         * 资费消耗
         */
        EXPENSE,
        /**
         * 系统破坏
         */
        SYSTEM,
        /**
         * 诈骗软件
         */
        FRAUD,
        /**
         * 流氓行为
         */
        ROGUE
        ;
    }

    // 描述风险的种类
    public static enum RiskGrade {
        // 恶意
        MALICIOUS,
        // 高风险
        HIGH_RISK,
        // 低风险
        LOW_RISK,
        // 安全
        SAFE,
        // 未知
        UNKNOWN,
    }

    /**
     * Privacy sub-categories reported by the engine; no code in this file maps them to Risk values
     * or treats them as flags.
     */
    public static enum PrivacyType {
        /**隐私类病毒：书签类*/
        BOOK_MARK,
        /**隐私类病毒：位置信息类*/
        LOCATION,
        /**隐私类病毒：短信类*/
        SMS,
        /**隐私类病毒：音视频类*/
        AUDIO_VIDEO,
        /**隐私类病毒：通信录类*/
        CONTACT,
        /**隐私类病毒：日历类*/
        CALENDAR,
        /**隐私类病毒：身份信息类*/
        IDENTITY
    }

    /**
     * 用于描述引擎的单个文件扫描结果
     */
    public final static class FileScanResultCode {
        /**一切ok*/
        public final static int FILE_SCAN_RESULT_CODE_OK = 0;
        /**发现病毒了*/
        public final static int FILE_SCAN_RESULT_CODE_HAVE_VIRUS = 1;
        /**文件路径有问题*/
        public final static int FILE_SCAN_RESULT_CODE_PATH_WRONG = 2 ;
        /**引擎没有加载或者没有初始化*/
        public final static int FILE_SCAN_RESULT_CODE_NOT_WORKING = 3;
    }

    /**
     * 描述了初始化引擎时返回的错误代码，
     * 比如一切ok，可以返回SUCCESS,
     * 已经调用过了release，可以返回FAIL_CALLED_RELEASE
     * 不能重复初始化，可以返回FAIL_ALREADY_INIT
     * 其他情况都可以返回FAIL_ENGINE_ERROR
     */
    public final static class InitializeResultCode {
        /** 初始化成功 */
        public final static int SUCCESS = 0;
        /** 初始化失败，已经调用了release方法 */
        public final static int FAIL_CALLED_RELEASE = 1;
        /** 不能重复初始化 */
        public final static int FAIL_ALREADY_INIT = 2;
        /** 初始化失败，引擎发生错误，不适合继续使用，可以直接使用release方法 */
        public final static int FAIL_ENGINE_ERROR = 3;
        /** 引擎所依赖的库加载失败或者录入库管理失败 */
        public final static int FAIL_LOCAL_LIB_ERROR = 4;
    }

    /**
     * 描述了扫描引擎添加一个task的结果代码，可能的值是
     * ADD_SUCCESS, 表示应用添加成功，会进行扫描
     * ENGINE_NOT_WORKING, 表示应用不在工作状态，需要重新初始化引擎
     * ALREADY_EXISTS, 表示应用已经存在，可以做后续处理
     * ALREADY_CALLED_RELEASE, 表示应用已经调用了release，需要重新进行初始化
     * TASK_IS_NULL 表示传入的task为null,可能是你的参数有错，或者是你没检测task为空就调用了该方法，或者是该方法代码修改错误
     */
    public final static class ScanTaskResultCode {
        /** 增加任务成功，会进行扫描 */
        public final static int ADD_SUCCESS = 0;
        /** 当前引擎不在工作状态，需要重新初始化 */
        public final static int ENGINE_NOT_WORKING = 1;
        /** task已经存在，应用后续处理 */
        public final static int ALREADY_EXISTS = 2;
        /** 由于已经调用了release()函数释放了引擎资源，所以返回这个结果，需要重新初始化 */
        public final static int ALREADY_CALLED_RELEASE = 3;
        /** 传入的task为null */
        public final static int TASK_IS_NULL = 4;
    }

    /**
     * 描述了从扫描引擎取消指定多个任务的结果，包括
     * REMOVE_SUCCESS, 表示应用成功取消，会停止扫描
     * ENGINE_NOT_WORKING, 表示应用不在工作状态，需要重新初始化引擎
     * NOT_EXISTS, 表示应用不存在，可以做后续处理
     */
    public final static class CancelTaskResultCode {
        /** 取消任务成功，会停止扫描 */
        public final static int REMOVE_SUCCESS = 0;
        /** 当前引擎不在工作状态，需要重新初始化 */
        public final static int ENGINE_NOT_WORKING = 1;
        /** task不存在，应用后续处理 */
        public final static int NOT_EXISTS = 2;
    }

    /**
     * Define localscan engine scan types.
     */
    public static final class ScanMode {
        // 轻量级扫描
        public static final int LIGHTWEIGHT = 0x0001;

        // 启发式扫描
        public static final int HEURISTIC = 0x0002;
    }
}

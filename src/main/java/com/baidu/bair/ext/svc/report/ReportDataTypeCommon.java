/*
 * Report with command id 100 whose helpers store a launch level under "tag" and a fixed "0" under
 * "ins_rec".
 */
package com.baidu.bair.ext.svc.report;

public class ReportDataTypeCommon extends ReportData
{
    private static int INT_LAUNCH_CMDID = 100;
    private static String STR_KEY_LAUNCH_LEVEL = "tag";
    private static String STR_KEY_WAKEUP_USER = "ins_rec";

    public ReportDataTypeCommon()
    {
        super(INT_LAUNCH_CMDID);//default cmdid = 100
    }

    public void setLaunchLevel(int iLaunchLevel)
    {
        // The level is stored as a string, so 3 becomes "3", and a repeat call replaces the
        // earlier value.
        internalAdd(STR_KEY_LAUNCH_LEVEL, String.valueOf(iLaunchLevel));
    }
    
    public void addWakeUpUser()
    {
        internalAdd(STR_KEY_WAKEUP_USER, "0");
    }
}

/*
 * Forwards homepage and scan-page events to the TrojanStateManager singleton as integer commands.
 * A `where` of 1 means the homepage and 2 means the scan page; other values are ignored.
 * Unregistering the homepage does nothing.
 */
package com.baidu.dusecurity.module.trojan.trojanstate;

import android.app.Activity;

import com.baidu.dusecurity.module.trojan.model.TrojanRiskManager;

public class TrojanStateControl
{
    public void RegisterActivity(Activity activity, int where)
    {
        switch (where)
        {
            case 1:
                TrojanStateManager.getInstance().RegisterHomepageActivity(activity, this);
                break;
            case 2:
                TrojanStateManager.getInstance().RegisterScanpageActivity(activity, this);
                break;
        }
    }

    public void UnRegisterActivity(Activity activity, int where)
    {
        switch (where)
        {
            case 1:
                break;
            case 2:
                TrojanStateManager.getInstance().unRegisterScanpageActivity(activity);
                break;
        }
    }
    
    public void OnScanButtonClick()
    {
        TrojanStateManager.getInstance().Command(1201, null);
    }

    public void OnDetailButtonClick()
    {
        TrojanStateManager.getInstance().Command(1202, null);
    }

    public void OnScanActivityBackButtonClick()
    {
        // Sends the current risk count, boxed as an Integer, along with command 1623.
        TrojanStateManager.getInstance().Command(1623, TrojanRiskManager.getInstance().getRiskCount());
    }

    public void OnActivityCreate(int where)
    {
        // The `where` value itself is used as the command code.
        TrojanStateManager.getInstance().Command(where, null);
    }

    public void ChangeStateCommand(int where, Object obj)
    {
        TrojanStateManager.getInstance().Command(where, obj);
    }

    public int getTrojanScanType()
    {
        return TrojanStateManager.getInstance().GetScanType();
    }
}

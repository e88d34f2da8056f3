/*
 * Builds a JSON report whose body maps the report type, as a decimal string, to a one-element
 * array holding a single entry object. The constructor links body, array and entry, then stamps
 * the entry with the creation time under "T". Each add overload writes one key into that entry,
 * and getJsonStr serializes the whole body.
 */
package com.baidu.bair.ext.svc.report;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportData
{
    public ReportData(int iReportType)
    {
        mCmdid = iReportType;

        try
        {
            JSONArray subArr = new JSONArray();
            // Example: new ReportData(7) then add(3, "x") gives {"7":[{"T":<millis>,"3":"x"}]};
            // int keys become decimal strings, so add(3, ...) and add("3", ...) write the same
            // key.
            mBody.put(String.valueOf(iReportType), subArr);
            // The array holds the entry object itself, so values added after construction still
            // appear in getJsonStr().
            subArr.put(mSub);
            // Milliseconds since the epoch; a later add("T", ...) replaces it, because put
            // overwrites an existing key.
            mSub.put("T", (new Date()).getTime());
        }
        catch (JSONException e)
        {
            // A failed put only prints a stack trace, and the object stays usable without that
            // value.
            e.printStackTrace();
        }
    }

    public void add(int iKey, String strValue)
    {
        try
        {
            mSub.put(String.valueOf(iKey), strValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void add(int iKey, boolean boolValue)
    {
        try
        {
            mSub.put(String.valueOf(iKey),  boolValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void add(int iKey, int iValue)
    {
        try
        {
            mSub.put(String.valueOf(iKey),  iValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void add(int iKey, long lValue)
    {
        try
        {
            mSub.put(String.valueOf(iKey),  lValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void add(int iKey, double dValue)
    {
        try
        {
            // org.json throws JSONException for NaN and infinite doubles, so such values are left
            // out and only a stack trace is printed.
            mSub.put(String.valueOf(iKey),  dValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void add(String strKey, String strValue)
    {
        try
        {
            mSub.put(strKey, strValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void add(String strKey, boolean boolValue)
    {
        try
        {
            mSub.put(strKey,  boolValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void add(String strKey, int iValue)
    {
        try
        {
            mSub.put(strKey,  iValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void add(String strKey, long lValue)
    {
        try
        {
            mSub.put(strKey,  lValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void add(String strKey, double dValue)
    {
        try
        {
            mSub.put(strKey,  dValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lets subclasses write their fixed keys into the same entry object that add writes into.
     */
    protected void internalAdd(String strKey, String strValue)
    {
        try
        {
            mSub.put(strKey,  strValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String getJsonStr()
    {
        return mBody.toString();
    }

    private JSONObject mBody = new JSONObject();
    /**
     * Entry object that every add and internalAdd call writes into.
     */
    private JSONObject mSub = new JSONObject();
    /**
     * Report type passed to the constructor, which is also the body's only key.
     */
    private int mCmdid;
}

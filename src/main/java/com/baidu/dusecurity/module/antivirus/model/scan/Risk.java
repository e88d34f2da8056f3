/*
 * Holds one scan finding, either a file or an installed app, built from a scan SDK FileScanResult
 * and carried across processes as a Parcelable. The main constructor copies threat names into
 * virusTags and resolves app details from AppInfoManager for files in app install locations.
 * applyScanResult then turns the result's risk categories and grade into
 * highestPriorityOfMaliceType, grade and the finalResult bit flags. Bit 0x2 marks malicious or
 * high-risk grades, and bit 0x1 marks a vulnerability named through setVulnName; the is/has
 * queries read those flags and the grade. writeToParcel and CREATOR must agree field for field, in
 * the same order.
 */
package com.baidu.dusecurity.module.antivirus.model.scan;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.dusecurity.module.antivirus.model.data.RiskListUtil;
import com.baidu.dusecurity.util.appinfo.AppInfo;
import com.baidu.dusecurity.util.appinfo.AppInfoManager;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant;
import com.baidu.security.scansdk.model.FileScanResult;
import com.baidu.security.scansdk.model.FileScanResultThreatInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class Risk implements Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * without the other shifts every later read. scanResult and isCloudData are not written, so an
     * unparceled Risk has scanResult null and isCloudData false.
     */
    public static final Creator CREATOR =
        new Creator() {
            @Override
            public final Object createFromParcel(Parcel paramAnonymousParcel) {
                Risk localRisk = new Risk();
                localRisk.grade = paramAnonymousParcel.readInt();
                localRisk.ignored = (paramAnonymousParcel.readInt() == 1);
                localRisk.deleted = (paramAnonymousParcel.readInt() == 1);
                localRisk.checked = (paramAnonymousParcel.readInt() == 1);
                localRisk.hasLocalInfo = (paramAnonymousParcel.readInt() == 1);
                localRisk.pkgName = paramAnonymousParcel.readString();
                localRisk.path = paramAnonymousParcel.readString();
                localRisk.timestamp = paramAnonymousParcel.readLong();
                localRisk.isApp = (paramAnonymousParcel.readInt() == 1);
                localRisk.name = paramAnonymousParcel.readString();
                // The writer sends a length of 0 for a null or empty array, and no strings, so the
                // array is left null here; an empty virusTags array comes back as null.
                int i = paramAnonymousParcel.readInt();
                if (i > 0) {
                    localRisk.virusTags = new String[i];
                    paramAnonymousParcel.readStringArray(localRisk.virusTags);
                }
                int j = paramAnonymousParcel.readInt();
                if (j > 0) {
                    localRisk.sampleVirus = new String[j];
                    paramAnonymousParcel.readStringArray(localRisk.sampleVirus);
                }
                localRisk.ignoreDate = paramAnonymousParcel.readLong();
                // The stored value passes through mapRiskType again, so any code outside 1 to 8 is
                // read back as 0.
                localRisk.highestPriorityOfMaliceType = Risk.mapRiskType(paramAnonymousParcel.readInt());
                localRisk.vulnName = paramAnonymousParcel.readString();
                localRisk.finalResult = paramAnonymousParcel.readInt();
                return localRisk;
            }
            
            @Override
            public final Object[] newArray(int paramAnonymousInt) {
                return new Risk[paramAnonymousInt];
            }
        };
    public boolean checked = true;
    public boolean deleted = false;
    /**
     * Bit set: 0x2 from a MALICIOUS or HIGH_RISK grade, 0x1 from setVulnName; 0 means no risk
     * found.
     */
    public int finalResult = 0;
    /**
     * 8 for malicious, 4 for high risk, 1 for low risk or safe, and -1 for unknown or never
     * scored; only applyScanResult sets it from a scan.
     */
    public int grade = -1;
    public boolean hasLocalInfo = false;
    /**
     * Smallest category code among the result's risks, or 0 when the result had no threat infos.
     */
    public int highestPriorityOfMaliceType = 0;
    public long ignoreDate = 0L;
    public boolean ignored = false;
    public boolean isApp = false;
    public boolean isCloudData = false;
    public String name = "";
    public String pkgName;
    public String path;
    public String[] sampleVirus;
    private FileScanResult scanResult;
    public long timestamp;
    public String vulnName = "";
    public String[] virusTags;

    public Risk() {
    }
    
    /**
     * Same as the four-argument constructor with isCloudData false.
     */
    public Risk(Context paramContext, FileScanResult paramFileScanResult, String paramString) {
        this(paramContext, paramFileScanResult, false, paramString);
    }
    
    /**
     * With a null result every field keeps its default, so path and pkgName stay null. The String
     * argument becomes pkgName; name starts as the last path segment and is replaced by the app
     * label when the package lookup succeeds.
     */
    public Risk(Context paramContext, FileScanResult paramFileScanResult, boolean paramBoolean, String paramString) {
        this.isCloudData = paramBoolean;
        if (paramFileScanResult != null) {
            if (paramFileScanResult.threatInfos != null) {
                // One tag per threat info, in the list's order.
                this.virusTags = new String[paramFileScanResult.threatInfos.size()];
                for (int i = 0; i < paramFileScanResult.threatInfos.size(); i++) {
                    this.virusTags[i] = ((FileScanResultThreatInfo)paramFileScanResult.threatInfos.get(i)).name;
                }
            }
            this.pkgName = paramString;
            this.isApp = false;
            this.path = paramFileScanResult.path;
            String str1 = this.path;
            
            this.name = new File(str1).getName();
            String str2 = this.path;
            // files in app install locations take their details from the installed package
            if (!TextUtils.isEmpty(this.pkgName)
                    && (str2.startsWith("/data") || str2.startsWith("/mnt/asec") || str2.startsWith("/vendor/operator/app")))
            {
                AppInfo localAppInfo = AppInfoManager.getInstance(paramContext).getAppInfo(this.pkgName);
                if (localAppInfo != null) {
                    this.pkgName = localAppInfo.packageName;
                    this.name = localAppInfo.getLabel();
                    this.hasLocalInfo = localAppInfo.hasLocalInfo();
                    this.isApp = true;
                }
            }
            this.scanResult = paramFileScanResult;
            // Fallback for an empty label or file name: an app retries the label lookup through
            // the application context, and anything else takes the file name again.
            if (TextUtils.isEmpty(this.name))
            {
                if (this.isApp)
                {
                    AppInfo localAppInfo2 = AppInfoManager.getInstance(paramContext.getApplicationContext()).getAppInfo(this.pkgName);
                    if (localAppInfo2 != null) {
                        this.name = localAppInfo2.getLabel();
                    }
                }
                else
                {
                    this.name = new File(this.path).getName();
                }
            }
            applyScanResult(paramFileScanResult);
        }
    }
    
    /**
     * highestPriorityOfMaliceType is set only when threat infos exist, while grade and finalResult
     * depend on riskGrade alone. finalResult is only ORed, never cleared, so bits set earlier, for
     * example by setVulnName, are kept.
     */
    private void applyScanResult( FileScanResult paramFileScanResult) {
        if (paramFileScanResult != null) {
            if ((paramFileScanResult.threatInfos != null) && (!paramFileScanResult.threatInfos.isEmpty())) {
                // The HashSet merges categories repeated across several threats before each one is
                // coded.
                HashSet localHashSet = new HashSet();
                for (int i = 0; i < paramFileScanResult.threatInfos.size(); i++) {
                    FileScanResultThreatInfo localFileScanResultThreatInfo2 = (FileScanResultThreatInfo)paramFileScanResult.threatInfos.get(i);
                    if (localFileScanResultThreatInfo2.risks != null) {
                        localHashSet.addAll(localFileScanResultThreatInfo2.risks);
                    }
                }
                TreeSet localTreeSet = new TreeSet();
                Iterator localIterator = localHashSet.iterator();
                while (localIterator.hasNext())
                {
                    LocalScanEngineConstant.Risk localRisk = (LocalScanEngineConstant.Risk)localIterator.next();
                    int j = 0;
                    // Each listed category gets a code from 1 to 8; any other category codes as 0.
                    switch (localRisk)
                    {
                    default: 
                      break;
                    case PAYMENT:
                        j = 1;
                        break;
                    case  EXPENSE:
                        j = 2;
                        break;
                    case  FRAUD:
                        j = 3;
                        break;
                    case  PRIVACY:
                        j = 4;
                        break;
                    case  REMOTE:
                        j = 5;
                        break;
                    case  SYSTEM:
                        j = 6;
                        break;
                    case  ROGUE:
                        j = 7;
                        break;
                    case  SPREAD:
                        j = 8;
                    }
                                            
                    localTreeSet.add(Integer.valueOf(j));
                }
                  // TreeSet sorts ascending, so first() is the smallest code: categories FRAUD and
                  // PRIVACY give {3, 4} and pick 3. A category coded 0 would sort first and win.
                  int m = ((Integer)localTreeSet.first()).intValue();
                this.highestPriorityOfMaliceType = mapRiskType(m);
            }
            // MALICIOUS gives grade 8 and HIGH_RISK grade 4, both setting bit 0x2. LOW_RISK and
            // SAFE give 1 and UNKNOWN gives -1, each leaving finalResult unchanged. Any other
            // grade leaves grade as it was.
            if (paramFileScanResult.riskGrade == LocalScanEngineConstant.RiskGrade.MALICIOUS)
            {
                this.grade = 8;
                this.finalResult |= 0x2;
            }
            else
            {
                if (paramFileScanResult.riskGrade == LocalScanEngineConstant.RiskGrade.HIGH_RISK)
                {
                    this.grade = 4;
                    this.finalResult |= 0x2;
                }
            
            else if (paramFileScanResult.riskGrade == LocalScanEngineConstant.RiskGrade.LOW_RISK)
            {
                this.grade = 1;
                this.finalResult = (0x0 | this.finalResult);
            }
            
           else if (paramFileScanResult.riskGrade == LocalScanEngineConstant.RiskGrade.SAFE)
            {
                this.grade = 1;
                this.finalResult = (0x0 | this.finalResult);
            }
            else if (paramFileScanResult.riskGrade == LocalScanEngineConstant.RiskGrade.UNKNOWN)
            {
                this.grade = -1;
                this.finalResult = (0x0 | this.finalResult);
            } 
        }
    }
  }
    /**
     * Passes codes 1 to 8 through unchanged and turns every other value into 0; for example, 9 or
     * -1 give 0.
     */
    public static int mapRiskType(int paramInt) {
        int i;

        switch(paramInt)
        {
        default:
               i= 0;
                break;
        case 1:
            i = 1;    // paying risk
            break;
        case 2:
            i = 2; // money leak risk
            break;
        case 3:
            i = 3;// fraud  risk
            break;
        case 4:
            i = 4;// Private data leaking risk
            break;
        case 5:
            i = 5; // Remote control risk
            break;
        case 6:
            i = 6; // System changing risk
            break;
        case 7:
            i = 7; // Rogue software risk
            break;
         case 8:
           i = 8; // Spreading risk
           break;
        }
         return i;
      }
    
    /**
     * The timestamp is refreshed on every call, including when the ignored flag is cleared.
     */
    protected final void setIgnored(boolean tmp ) {
        this.ignored = tmp;
        this.ignoreDate = System.currentTimeMillis();
    }

   

    /**
     * True only for grade 4, so a MALICIOUS result with grade 8 returns false here.
     */
    public final boolean isHighRisk() {
        return this.grade == 4;
    }

    /**
     * Tests bit 0x2, which both MALICIOUS and HIGH_RISK set, so a high-risk result also counts as
     * malicious.
     */
    public final boolean isMalicious() {
        return (this.finalResult & 0x2) == 2;
    }

    /**
     * Any flag counts: a vulnerability name alone (0x1) makes this true even when the grade is 1.
     */
    public final boolean hasRisk() {
        return this.finalResult != 0;
    }

    /**
     * Replaces sampleVirus with RiskListUtil's match of the given list against virusTags.
     */
    public final void setSampleVirus(List paramList) {
        this.sampleVirus = RiskListUtil.matchSampleVirus(paramList, this.virusTags);
    }

    /**
     * A null name is ignored and leaves finalResult unchanged; any other value is stored and sets
     * bit 0x1.
     */
    public final void setVulnName(String tmp) {
        if (tmp != null) {
            this.vulnName = tmp;
            this.finalResult = (0x1 | this.finalResult);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Risk{name='" + this.name + '\'' + ", type=" + this.grade + ", isApp=" + this.isApp + ", isIngore=" + this.ignored + ", isDelete=" + this.deleted + ", pkgName='" + this.pkgName + '\'' + ", path='" + this.path + '\'' + ", virusTags=" + Arrays.toString(this.virusTags) + ", sampleVirus=" + Arrays.toString(this.sampleVirus) + ", isCloudData=" + this.isCloudData + ", ignoreDate=" + this.ignoreDate + ", highestPriorityOfMaliceType= " + this.highestPriorityOfMaliceType + ", vulnName= " + this.vulnName + ", finalResult= " + this.finalResult + '}';
    }

    /**
     * Each array is written as its length followed by its strings, with just a length of 0 for a
     * null or empty array, matching the reads in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeInt(this.grade);
        paramParcel.writeInt(this.ignored ? 1 : 0);
        paramParcel.writeInt(this.deleted ? 1 : 0);
        paramParcel.writeInt(this.checked ? 1 : 0);
        paramParcel.writeInt(this.hasLocalInfo ? 1 : 0);
        paramParcel.writeString(this.pkgName);
        paramParcel.writeString(this.path);
        paramParcel.writeLong(this.timestamp);
        paramParcel.writeInt(this.isApp ? 1 : 0);
        paramParcel.writeString(this.name);
        if ((this.virusTags != null) && (this.virusTags.length > 0))
        {
            paramParcel.writeInt(this.virusTags.length);
            paramParcel.writeStringArray(this.virusTags);
        }
        else {
            paramParcel.writeInt(0);
        }
        if ((this.sampleVirus != null) && (this.sampleVirus.length > 0))
        {
            paramParcel.writeInt(this.sampleVirus.length);
            paramParcel.writeStringArray(this.sampleVirus);
        }
        else
        {
            paramParcel.writeInt(0);
        }
        paramParcel.writeLong(this.ignoreDate);
        paramParcel.writeInt(this.highestPriorityOfMaliceType);
        paramParcel.writeString(this.vulnName);
        paramParcel.writeInt(this.finalResult);
    }

    /**
     * Mutable holder for one long, starting at 0.
     */
    public static final class Holder {
       public long value = 0L;

    }
  }

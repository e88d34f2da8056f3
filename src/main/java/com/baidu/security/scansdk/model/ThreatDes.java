package com.baidu.security.scansdk.model;

import java.util.ArrayList;
import java.util.List;

public class ThreatDes {
    
    /**
     * Holds the display name; the other fields are plain strings, not the enums used by the threat
     * info class.
     */
    public String name;        // 病毒中文名称
    public String rating;        // 风险等级
    public String description;    // 描述
    /**
     * Starts non-null, so callers can append without a null check.
     */
    public List risk = new ArrayList();  //安全风险
    public List privacy = new ArrayList();  //隐私风险
}

/*
 * Plain holder for a threat's name, rating and description as strings, with lists of risk and
 * privacy labels.
 */
package com.baidu.security.scansdk.model;

import java.util.ArrayList;
import java.util.List;

public class ThreatDes {
    
    public String name;        // 病毒中文名称
    public String rating;        // 风险等级
    public String description;    // 描述
    public List<String> risk = new ArrayList<String>();  //安全风险
    public List<String> privacy = new ArrayList<String>();  //隐私风险
}

package com.baidu.dusecurity.module.trojan;

/**
 * 流氓软件Tag
 */
public interface TrojanTag {
}

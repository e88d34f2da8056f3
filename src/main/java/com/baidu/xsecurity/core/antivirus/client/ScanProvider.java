package com.baidu.xsecurity.core.antivirus.client;

import com.baidu.xsecurity.common.Copyable;

/**
 * A scan client handed out by AntivirusManager.
 */
public interface ScanProvider extends Copyable {
}

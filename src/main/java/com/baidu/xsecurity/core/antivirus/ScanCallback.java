package com.baidu.xsecurity.core.antivirus;

/**
 * The app's name for a ScanObserver.
 */
public interface ScanCallback extends ScanObserver {
}

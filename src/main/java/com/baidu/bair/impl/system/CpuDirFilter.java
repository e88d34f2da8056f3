/*
 * Accepts only directories whose whole name is cpu followed by digits, such as cpu0.
 */
package com.baidu.bair.impl.system;

import java.io.File;
import java.io.FileFilter;

/**
 * Simple filter for CPU directories
 */
final class CpuDirFilter implements FileFilter {
    
    @Override
    public final boolean accept(final File pathname) {
        return pathname.isDirectory() && pathname.getName().matches("cpu\\d+");
    }
    
}

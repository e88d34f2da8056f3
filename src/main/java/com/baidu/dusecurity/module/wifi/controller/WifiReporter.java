/*
 * Static helpers that record wifi-check events with DataReporter under group 1007, each kind under
 * its own event id. Most helpers first map a check result code to a risk category 1–5 with
 * mapRiskCode. Events whose code maps to 0 are dropped.
 */
package com.baidu.dusecurity.module.wifi.controller;

import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;

public final class WifiReporter {
    public static String reportTag = "WifiDataReport";

    public static void reportEvent(int event) {
        DebugLog.debug();
        DataReporter.instance().record(1007, 10070500, event);
    }

    // maps a wifi check result to the reported risk category, 0 if unknown
    private static int mapRiskCode(int code) {
        int mappedCode = 0;
        // Several codes share a category: 320 and -1 both give 1, and 4 and 8 both give 4.
        if (code == 320 || code == -1) {
            mappedCode = 1;
        } else if (code == 128) {
            mappedCode = 2;
        } else if (code == 256) {
            mappedCode = 3;
        } else if (code == 4 || code == 8) {
            mappedCode = 4;
        } else if (code == 2) {
            mappedCode = 5;
        } else {
            DebugLog.debug();
        }
        return mappedCode;
    }

    public static void reportDangerType(int code) {
        int mappedCode = mapRiskCode(code);
        if (mappedCode != 0) {
            DebugLog.debug();
            DataReporter.instance().record(1007, 10070100, mappedCode);
        }
    }

    /**
     * actionFirst is sent by the controller's positiveListener and actionSecond by its
     * negativeListener.
     */
    public static int actionFirst = 1;
    public static int actionSecond = 2;

    public static void reportAction(int code, int num) {
        int mappedCode = mapRiskCode(code);
        if (mappedCode != 0) {
            int type = 0;
            // Any num other than these two returns without recording.
            if (num == actionFirst) {
                type = 10070300;
            } else if (num == actionSecond) {
                type = 10070400;
            } else {
                DebugLog.debug();
                return;
            }
            DebugLog.debug();
            DataReporter.instance().record(1007, type, mappedCode);
        }
    }

    public static void reportDnsType(int code) {
        int mappedCode = mapRiskCode(code);
        if (mappedCode != 0) {
            DebugLog.debug();
            DataReporter.instance().record(1007, 10070200, mappedCode);
        }
    }

    public static void reportAutoCheck() {
        DebugLog.debug();
        DataReporter.instance().record(1007, 10070600, 1);
    }

    public static void reportDuration(long time) {
        DebugLog.debug();
        // The narrowing cast keeps only the low 32 bits, so a duration above Integer.MAX_VALUE
        // wraps around.
        DataReporter.instance().record(1007, 10070700, (int) time);
    }
}

/*
 * Mutable pair of two risks with a handled flag that starts false.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import com.baidu.xsecurity.core.antivirus.Risk;

public final class RiskPair {
    public Risk first;
    public Risk second;

    public boolean handled = false;

}

/*
 * Predicate that decides whether a given tag string is accepted.
 */
package com.baidu.bair.impl.svc.bpc;

public interface TagFilter {
    public boolean accept(String tag);
}

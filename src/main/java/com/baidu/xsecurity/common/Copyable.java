package com.baidu.xsecurity.common;

/**
 * A value that hands out a copy of itself.
 */
public interface Copyable {
    Copyable copy();
}

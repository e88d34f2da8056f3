package com.baidu.security.datareport;

public final class R
{
    public static final class string
    {
        public static final int app_name = 0x7f07017a;
    }

    public static final class layout
    {
        public static final int float_layout = 0x7f04003d;
    }

    public static final class id
    {
        public static final int float_id = 0x7f0e00ed;
    }

}

/*
 * Clamps a float to the range 0 to 5: 7.2 becomes 5 and -1 becomes 0.
 */
package com.baidu.brain.viewgenerator.util;

public final class ValueClamp
{
    public static float clamp( float value )
    {
        float ret = value;

        // NaN fails both comparisons and is returned unchanged.
        if ( ret < 0 )
        {
            ret = 0;
        }
        else if ( ret > 5 )
        {
            ret = 5;
        }

        return ret;
    }
}

/*
 * A fixed table of report keys and their tag levels, which DataReporter consults before adding a
 * tag record. It is filled once, in the constructor, with Integer keys and levels 1, 3, 4 and 5.
 * Later puts replace earlier ones, so the three result keys first set to 3 end up with level 4.
 */
package com.baidu.security.datareport;

import java.util.HashMap;

@SuppressWarnings("serial")
class KeyLevelMap extends HashMap
{
    final DataReporter reporter;
    
    KeyLevelMap(DataReporter dr)
    {
        reporter = dr;
        // The constants are static, so reading them through the reporter reference does not depend
        // on that instance's state. The cast boxes each key to Integer.
        put((Integer)reporter.KEY_ANVIRUS_SCAN, 1);
        put((Integer)reporter.KEY_ANVIRUS_SCAN_FULL, 1);
        put(10021202, 1);
        put(10080602, 1);
        put(10060702, 1);
        
        put((Integer)reporter.KEY_REALTIME_PROTECT_RESULT, 3);
        put((Integer)reporter.KEY_REALTIME_PROTECT_MALWARE_CANCEL, 3);
        put((Integer)reporter.KEY_REALTIME_PROTECT_MALWARE_UNINSTALL, 3);
        put((Integer)reporter.KEY_REALTIME_PROTECT_HIGH_RISKING_CANCEL, 3);
        put((Integer)reporter.KEY_REALTIME_PROTECT_HIGHT_RISKING_UNINSTALL, 3);

        put((Integer)reporter.KEY_WIFI_RESULT, 3);
        put((Integer)reporter.KEY_WIFI_STATUS_CHANGE, 3);
        put((Integer)reporter.KEY_WIFI_WINDOW_CHANGE, 3);
        put((Integer)reporter.KEY_WIFI_WINDOW_CONTINUE, 3);
        
        put((Integer)reporter.KEY_FILE_REALTIME_PROTECT_RESULT, 3);
        put((Integer)reporter.KEY_FILE_REALTIME_PROTECT_MALWARE_CANCEL, 3);
        put((Integer)reporter.KEY_FILE_REALTIME_PROTECT_MALWARE_DELETE, 3);
        put((Integer)reporter.KEY_FILE_REALTIME_PROTECT_HIGH_RISKING_CANCEL, 3);
        put((Integer)reporter.KEY_FILE_REALTIME_PROTECT_HIGHT_RISKING_DELETE, 3);
        
        put(10090101, 3);
        put(10090201, 3);
        put(10090301, 3);
        
        // tag 4
        put((Integer)reporter.KEY_REALTIME_PROTECT_RESULT,4);
        put((Integer)reporter.KEY_WIFI_RESULT,4);
        put((Integer)reporter.KEY_FILE_REALTIME_PROTECT_RESULT,4);
        put(10090501,4);
        
        put((Integer)reporter.KEY_VIRUS_DATABASE_AUTO_UPGRADE,4);
        
        put((Integer)reporter.KEY_ALIVE_HEARTBEAT,5);

    }

}

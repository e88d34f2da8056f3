/*
 * Reads CPU information from Linux procfs and sysfs files: aggregate and per-process CPU times
 * from /proc/stat and /proc/<pid>/stat, cpu0 frequency values from cpufreq files, the processor
 * name from /proc/cpuinfo, and the core count from the cpuN directories. File reads go through
 * openReader, which returns null for a missing path, and readFileText, which joins lines. Many
 * public methods report failure as null, 0 or an empty array rather than throwing. The
 * available-frequency list and the core count are computed once and kept in static fields.
 */
package com.baidu.bair.impl.system;

import android.text.TextUtils;

import com.baidu.bair.ext.base.misc.utils.CpuUtils;
import com.baidu.bair.ext.base.misc.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;

public final class CpuInfoReader {
    
    /**
     * -1 means not yet computed. Once getCoreCount stores a count, including 0 after a failed
     * listing, the directory is never listed again.
     */
    private static int cachedCoreCount = -1;
    
    private static final String[] minFreqPaths = {
            "/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq",
            "/sys/devices/system/cpu/cpu1/cpufreq/scaling_min_freq",
    };
    
    private static final String[] maxFreqPaths = {
            "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq",
            "/sys/devices/system/cpu/cpu1/cpufreq/scaling_max_freq",
    };
    
    /**
     * Returns the user, nice, system and idle times from the aggregate cpu line of /proc/stat.
     * Returns null if the file is missing, no such line exists or reading fails.
     */
    public static CpuUtils.CpuStat readCpuStat() {
        CpuUtils.CpuStat cpuStat = null;
        BufferedReader cpuInfoReader = null;
        try {
            cpuInfoReader = openReader( "/proc/stat" );
            if ( null == cpuInfoReader ) {
                return null;
            }
            
            String line = null;
            while ( true ) {
                line = cpuInfoReader.readLine();
                if ( null == line ) {
                    break;
                }
                String[] parts = line.split( "\\s+" );
                // Requires five tokens so that indices 1 to 4 exist, and the exact token cpu so
                // that per-core lines like cpu0 are skipped. The first match ends the loop.
                if ( parts.length <=4 || !parts[0].equals("cpu") ) {
                    continue;
                }
                
                cpuStat = new CpuUtils.CpuStat();
                cpuStat.utime = StringUtils.parseLong(parts[1], 0);
                cpuStat.ntime = StringUtils.parseLong(parts[2], 0);
                cpuStat.stime = StringUtils.parseLong(parts[3], 0);
                cpuStat.itime = StringUtils.parseLong(parts[4], 0);
                break;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            if ( null != cpuInfoReader ) {
                try {
                    cpuInfoReader.close();
                } catch ( Exception e ) {
                }
            }
        }
        
        return cpuStat;
    }
    
    /**
     * Reads one process's state and its user and system times from /proc/<pid>/stat. Returns null
     * if the file is gone, as after the process exits, or if no line has more than 20 fields.
     */
    public static CpuUtils.ProcCpuStat readProcCpuStat( final int pid ) {
        CpuUtils.ProcCpuStat procCpuStat = null;
        BufferedReader perfInfoReader = null;
        
        try {
            final String perfFilePath = String.format( "/proc/%d/stat", pid );
            perfInfoReader = openReader( perfFilePath );
            if ( null == perfInfoReader ) {
                return null;
            }
            
            String line = null;
            while ( true ) {
                line = perfInfoReader.readLine();
                if ( null == line ) {
                    break;
                }
                
                String[] parts = line.split("\\s+");
                if ( parts.length <= 20 ) {
                    continue;
                }
                
                procCpuStat = new CpuUtils.ProcCpuStat();
                procCpuStat.pid = pid;
                // Whitespace tokens 2, 13 and 14 are the state, utime and stime fields of the proc
                // stat format; counted from one, these are fields 3, 14 and 15.
                procCpuStat.state = parts[2].charAt(0);
                procCpuStat.utime = StringUtils.parseLong(parts[13], 0);
                procCpuStat.stime = StringUtils.parseLong(parts[14], 0);
                
                break;
            }
            
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            if ( null != perfInfoReader ) {
                try {
                    perfInfoReader.close();
                } catch ( Exception e ) {
                }
            }
        }
        
        return procCpuStat;
    }
    
    /**
     * The result has the same length and order as pids, and an entry is null where that pid's stat
     * couldn't be read.
     */
    public static CpuUtils.ProcCpuStat[] readProcCpuStats( final int[] pids ) {
        final CpuUtils.ProcCpuStat[] procCpuStats = new CpuUtils.ProcCpuStat[pids.length];
        
        for ( int index = 0; index < pids.length; ++index ) {
            procCpuStats[index] = readProcCpuStat( pids[index] );
        }
        
        return procCpuStats;
        
    }
    
    /**
     * Joins the file's lines with single newlines and adds no trailing newline, so "a\nb\n"
     * becomes "a\nb". Returns null for a missing file or any read error, and "" for an empty file.
     */
    private static String readFileText(final String path) {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = openReader( path );
            if ( null == reader ) {
                return null;
            }
            
            String line = null;
            while ( true ) {
                line = reader.readLine();
                if ( null == line ) {
                    break;
                }
                
                if ( result.length() > 0 ) {
                    result.append( "\n" );
                }
                
                result.append(line);
            }
            
            return result.toString();
        } catch ( final Exception e ) {
            e.printStackTrace();
        } finally {
            if ( null != reader ) {
                try {
                    reader.close();
                } catch ( final Exception e ) {
                }
            }
        }
        
        return null;
    }
    
    /**
     * A missing path gives null instead of an exception. A file that exists but can't be opened
     * still throws FileNotFoundException, which the callers catch.
     */
    private static BufferedReader openReader( final String path ) throws FileNotFoundException {
        final File file = new File( path );
        if ( ! file.exists() ) {
            return null;
        }
        
        return new BufferedReader( new FileReader( path ) );
    }
    
    private static boolean isReadableFile( final String path ) {
        final File file = new File(path);
        return file.exists() && file.isFile() && file.canRead();
    }
    
    /**
     * Holds the first result of getAvailableFrequencies, even an empty array. Later calls return
     * this same array instance, so a caller that changes it changes what other callers see.
     */
    private static int[] availableFreqs = null;
    
    public static int[] getAvailableFrequencies() {
        if ( null != availableFreqs ) {
            return availableFreqs;
        }
        
        String content = null;
        // prefer scaling_available_frequencies when it is readable
        if ( isReadableFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies") ) {
            // This file lists the values space-separated, so its text is split on whitespace while
            // sep stays true.
            content = readFileText( "/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies" );
        }
        
        boolean sep = true;
        // try to read from /sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state
        if ( null == content && isReadableFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state") ) {
            // As a fallback, time_in_state has one frequency and time pair per line, so its text
            // is split into lines and only each line's first token is used.
            content = readFileText( "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state" );
            sep = false;
        }
        
        int[] freqs = null;
        
        if ( null != content ) {
            // For time_in_state text "300000 120\n600000 45" the lines give 300000 and 600000;
            // with sep true, "300000 600000" splits into the same two tokens.
            String[] pars = content.split( sep ? "\\s+" : "\n" );
            int len = pars.length;
            if ( len > 0 ) {
                
                // only add frequencies of at least 100000 and remove duplicates
                HashSet<Integer> freqSet = new HashSet<Integer>( len );
                for ( int i = 0; i < len; i++ ) {
                    int freq = 0;
                    if ( sep ) {
                        freq = StringUtils.parseInt( pars[i] );
                    } else {
                        String cpuStr = pars[i];
                        String[] cpuPars = cpuStr.split("\\s+");
                        if ( cpuPars.length > 0 ) {
                            freq = StringUtils.parseInt( cpuPars[0], 0 );
                        }
                    }
                    
                    // Values under 100000 are skipped, so 96000 is dropped; adding to the set also
                    // drops repeated values.
                    if ( freq < 100000 ) {
                        continue;
                    }
                    
                    freqSet.add( freq );
                }
                
                // A HashSet has no defined order, so the values are copied out and then sorted
                // ascending.
                freqs = new int[freqSet.size()];
                int index = 0;
                for ( int freq : freqSet ) {
                    freqs[index++] = freq;
                }
                
                // sort the frequency array
                Arrays.sort(freqs);
                
            } else {
                freqs = new int[0];
            }
        } else {
            // Ensure that we always return an array
            freqs = new int[0];
        }
        
        availableFreqs = freqs;
        
        return freqs;
    }
    
    /**
     * Reads cpu0's current frequency in kHz and converts it to MHz with rounding: 1497600 becomes
     * 1497.6, then 1498.
     */
    public static int getCurrentFrequency() {
        final String content = readFileText( "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq" );
        final int valueKHz = StringUtils.parseInt( content );
        return (int) Math.round(valueKHz / 1000.0);
    }
    
    public static int getMinFrequency() {
        int value = 0;
        final String minFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq";
        // Returns the raw file value without the MHz conversion of getCurrentFrequency, or 0 when
        // the file isn't readable.
        if ( isReadableFile(minFreqPath) ) {
            final String content = readFileText( minFreqPath );
            value = StringUtils.parseInt( content );
        }
        return value;
    }
    
    public static int getMaxFrequency() {
        int value = 0;
        final String maxFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq";
        // Works like getMinFrequency, but on scaling_max_freq.
        if ( isReadableFile(maxFreqPath) ) {
            final String content = readFileText( maxFreqPath );
            value = StringUtils.parseInt( content );
        }
        return value;
    }
    
    public static String getProcessorName() {
        Process process = null;
        try {
            // Runs cat as a child process to read /proc/cpuinfo. If exec fails, process stays null
            // and the method returns null.
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String cpu = null;
        if (process != null) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8 * 1024);
            String line;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    // Matching is case-sensitive, so only lines that begin with a capital
                    // Processor count.
                    if (line.startsWith("Processor")) {
                        // Takes the text after the first colon. With no colon, indexOf gives -1,
                        // so the whole line is kept.
                        cpu = line.substring(line.indexOf(":") + 1, line.length());
                        cpu = cpu.trim();
                        // A digits-only value such as 0 doesn't end the scan, but the first other
                        // value does. If only digit values match, the last one is returned.
                        if (!TextUtils.isDigitsOnly(cpu)) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cpu;
    }
    
    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or 0 if the directory could not be listed
     */
    public static int getCoreCount() {
        // Counts the cpuN entries only once. listFiles returns null when the directory can't be
        // read, and that case is cached as 0.
        if ( cachedCoreCount < 0 ) {
            // Filter to only list the cpuN directories
            final File[] files = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter());
            if ( null != files ) {
                cachedCoreCount = files.length;
            } else {
                cachedCoreCount = 0;
            }
        }
        
        return cachedCoreCount;
    }
}

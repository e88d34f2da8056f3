package com.baidu.bair.ext.base.misc.utils;

import com.baidu.bair.impl.base.misc.utils.CpuInfo;

/**
 * Get CPU statistics for Mobile System
 *
 */
public final class CpuUtils
{

	public static final class CpuStat
	{
		/**
		 * User mode time
		 */
		public long utime;
		/**
		 * niced user mode time
		 */
		public long ntime;
		/**
		 * kernel mode time
		 */
		public long stime;
		/**
		 * idle time
		 */
		public long itime;

		public final long getTotal()
		{
			return utime + ntime + stime + itime;
		}

		public final int computeCpuUsage(final CpuStat other)
		{
			final long othertime = other.getTotal();
			final long time = getTotal();

			return time == othertime ? 0 : 1000 - (int) (1000 * (itime - other.itime) / (time - othertime));
		}

		public final String toString()
		{
			final StringBuilder sb = new StringBuilder();
			sb.append("CpuStat [utime=").append(utime).append(", ntime=").append(ntime).append(", stime=").append(stime).append(", itime=")
					.append(itime).append("]");
			return sb.toString();
		}
	}

	public static final class ProcCpuStat
	{
		public int pid;
		public char state;
		public long utime;
		public long stime;

		public final long getDeltaTime(final ProcCpuStat other)
		{
			return other == null ? 0 : (utime + stime) - (other.utime + other.stime);
		}

		public final String toString()
		{
			final StringBuilder sb = new StringBuilder();
			sb.append("ProcCpuStat (").append(pid).append(") : [state=").append(state).append(", utime=").append(utime).append(", stime=")
					.append(stime).append("]");
			return sb.toString();
		}
	}

	public static CpuStat getCpuStat()
	{
		return CpuInfo.getCpuStat();
	}

	public static ProcCpuStat getProcCpuStat(final int pid)
	{
		return CpuInfo.getProcCpuStat(pid);
	}

	public static ProcCpuStat[] getProcCpuStats(final int[] pids)
	{
		return CpuInfo.getProcCpuStats(pids);
	}

	/**
	 * Get CPU supported frequencies
	 * 
	 * @return the frequencies
	 */
	public static int[] getSupportedFreqs()
	{
		return CpuInfo.getSupportedFreqs();
	}

	/**
	 * Get CPU current frequency
	 */
	public static int getCurrentFreq()
	{
		return CpuInfo.getCurrentFreq();
	}

	/**
	 * Get minimum scale frequency
	 */
	public static int getMinScaleFreq()
	{
		return CpuInfo.getMinScaleFreq();
	}

	/**
	 * Convert a frequency to MHz by dividing by 1000 and rounding
	 * 
	 * @param hz
	 * @return the frequency in MHz
	 */
	public static int toMhz(final int hz)
	{
		return (int) Math.round(hz / 1000.0);
	}

	/**
	 * Get maximum scale frequency
	 */
	public static int getMaxScaleFreq()
	{
		return CpuInfo.getMaxScaleFreq();
	}

	public static String getCPUModel()
	{
		return CpuInfo.getCPUModel();
	}

	public static int getCpuNumber()
	{
		return CpuInfo.getCpuNumber();
	}
}

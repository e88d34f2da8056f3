/*
 * Compresses and expands data with GZIP, either in memory or from file to file, and extracts ZIP
 * archives into the app's files directory. The two file-to-file methods share the static isCancel
 * flag. Each resets it to false on entry and checks it once per 10 KB chunk, so calling
 * stopAllWork from another thread during a run ends the loop early. Failures are printed or
 * swallowed rather than thrown, and they show up as a null array, a length of 0 or a null list.
 */
package com.baidu.security.scansdk.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * Because each file method resets this flag at its start, a stopAllWork call made before a run
	 * begins does not stop that run.
	 */
	private static boolean isCancel = false;
	public static void stopAllWork(){
		isCancel = true;
	}

	/**
	 * gz压缩数据
	 */
	public static byte[] gZipData(byte[] data) {
    	
    	// Stays null for null input or when compression throws.
    	byte[] aaa = null;
        if (data != null) {
	        ByteArrayOutputStream bos = null;
	        GZIPOutputStream gzip = null;
	        try {
	            bos = new ByteArrayOutputStream();
	            gzip = new GZIPOutputStream(bos);
	            gzip.write(data);
	            // finish writes the gzip trailer into bos; reading the buffer before this would
	            // yield a truncated stream.
	            gzip.finish();
	            aaa = bos.toByteArray();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }finally{
	        	try {
	        		if(bos != null){
	                	bos.close();
	        		}
	        		if(gzip != null){
	                	gzip.close();
	        		}
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
        }
        return aaa;
    }
	
	/**
	 * gz文件压缩
	 */
	public static long gzipFile(File targetFile, File sourceFile, boolean isDelteSource){
		FileOutputStream fos = null;
		GZIPOutputStream copygz = null;
		FileInputStream fis = null;
		long targetFileLength = 0;
		isCancel = false;
		if(null != targetFile && null != sourceFile && sourceFile.exists()){
			try {
				fos = new FileOutputStream(targetFile);
				copygz = new GZIPOutputStream(fos);
				fis = new FileInputStream(sourceFile);
				// Cancellation is checked only between 10 KB reads, so up to one chunk is still
				// read after stopAllWork before the loop notices.
				byte[] src_data = new byte[10*1024];
				int len = 0;
				boolean isBreak = false;
				while( (len = fis.read(src_data, 0, src_data.length)) != -1 ){
					if(isCancel){
						isBreak = true;
						break;
					}
					copygz.write(src_data, 0, len);
				}
				
				// On cancel the target keeps the partial output, the source is not deleted, and 0
				// is returned.
				if(!isBreak){
					copygz.flush();
					copygz.finish();
					
					if(isDelteSource){
						sourceFile.delete();
					}
					// Measured after finish, so the size includes the gzip header and trailer.
					targetFileLength = targetFile.length();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if(null != fis){
						fis.close();
					}
					if(null != fos){
						fos.close();
					}
					if(null != copygz){
						copygz.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		// Also 0 when either file is null, the source does not exist, or an exception occurred.
		return targetFileLength;
	}
	
	/**
	 * gz解压缩数据(内存)
	 */
	public static byte[] unGZipData(InputStream in) {
		
		// Null for a null stream or on error; the caller's stream is closed through
		// gzipInputStream in finally.
		byte[] zipContent = null;
		if(in != null){
			GZIPInputStream gzipInputStream = null;
			ByteArrayOutputStream outputStream = null;
			try {
				gzipInputStream = new GZIPInputStream(in);
				byte[] data = new byte[1024];
				outputStream = new ByteArrayOutputStream();
				int len;
				while ((len = gzipInputStream.read(data, 0, data.length)) != -1) {
					outputStream.write(data, 0, len);
				}
				outputStream.flush();
				zipContent = outputStream.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if(null != outputStream){
						outputStream.close();
					}
					if(null != gzipInputStream){
						gzipInputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return zipContent;
	}
	
	/**
	 * gz文件解压
	 */
	public static long unGzipFile(File targetFile, File sourceFile, boolean deleteSource){
		
		FileOutputStream file = null;
		FileInputStream fileInputStream = null;
		GZIPInputStream gzipInputStream = null;
		long targetFileLength = 0;
		isCancel = false;
		if(null != targetFile && null != sourceFile && sourceFile.exists()){
			try {
				file = new FileOutputStream(targetFile);
				fileInputStream = new FileInputStream(sourceFile);
				gzipInputStream = new GZIPInputStream(fileInputStream);
				int len;
				byte[] data= new byte[10*1024];
				boolean isBreak = false;
				// The cancel check follows each decompressed read of up to 10 KB, so a cancelled
				// target holds only the chunks written before it.
				while ((len = gzipInputStream.read(data, 0, data.length)) != -1) {
					if(isCancel){
						isBreak = true;
						break;
					}
					file.write(data, 0, len);
				}
				
				if(!isBreak){
					if(deleteSource){
						sourceFile.delete();
					}
					// This is the decompressed size, unlike gzipFile, which reports the compressed
					// size.
					targetFileLength = targetFile.length();
				}
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				try {
					if(null != fileInputStream){
						fileInputStream.close();
					}
					if(null != file){
						file.close();
					}
					if(null != gzipInputStream){
						gzipInputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return targetFileLength;
	}
	
	/**
	 * zip解压到临时文件
	 */
	public static List unGzip(Context mContext, File sourceFile){
		
		FileOutputStream file = null;
		InputStream inputStream = null;
		ZipFile zipFile = null;
		// Holds one temp file per extracted file entry, in archive order; the method returns null
		// instead if opening or any read or write fails, and files already written stay on disk.
		List unZipFiles = new ArrayList();
		try {
			zipFile = new ZipFile(sourceFile);
			Enumeration zipEnum = zipFile.entries();
			ZipEntry zipEntry = null;
			while (zipEnum.hasMoreElements()) {
				zipEntry = (ZipEntry) zipEnum.nextElement();
				if(null != inputStream){
					inputStream.close();
				}
				if(null != file){
					file.close();
				}
				inputStream = zipFile.getInputStream(zipEntry);
				// skip entries whose path would leave the files directory
				File entryFile = new File(mContext.getFilesDir(), zipEntry.getName());
				// With files dir /d/f, entry "../x" resolves to /d/x, which lacks the prefix
				// "/d/f/" and is skipped; the trailing separator also rejects a sibling such as
				// /d/ff.
				if (!entryFile.getCanonicalPath().startsWith(mContext.getFilesDir().getCanonicalPath() + File.separator)) {
					continue;
				}
				// a folder entry holds no data
				if (zipEntry.isDirectory()) {
					continue;
				}
				// Each entry is written to a new temp file in the files directory, named after the
				// entry's file name without its folders, so duplicate entry names do not overwrite
				// each other; createTempFile requires a prefix of at least 3 characters.
				File unZipFile = File.createTempFile(entryFile.getName().length() < 3 ? entryFile.getName() + "___" : entryFile.getName(),".out",mContext.getFilesDir());
				// The created file is checked against the same prefix and deleted if it falls
				// outside.
				if (!unZipFile.getCanonicalPath().startsWith(mContext.getFilesDir().getCanonicalPath() + File.separator)) {
					unZipFile.delete();
					continue;
				}
				// Each entry's streams are closed when the next entry starts; the last ones are
				// closed in finally.
				file = new FileOutputStream(unZipFile);
				int len = 0;
				byte[] data= new byte[1024];
				// Copies until the entry stream reports end of data.
				while (inputStream != null && (len = inputStream.read(data)) > 0) {
					file.write(data, 0, len);
				}
				unZipFiles.add(unZipFile);
			}
		}catch (ZipException e){
			// Any files listed so far are dropped from the result, while the finally block still
			// closes the archive and streams.
			return null;
		} catch (IOException e) {
			return null;
		}finally {
			try {
				if(null != zipFile){
					zipFile.close();
				}
				if(null != inputStream){
					inputStream.close();
				}
				if(null != file){
					file.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return unZipFiles;
	}
	
	/**
	 * zip解压
	 */
	public static List unGzipOriginal(Context mContext, File sourceFile){
		
		FileOutputStream file = null;
		InputStream inputStream = null;
		ZipFile zipFile = null;
		// Files keep their relative entry paths under the files directory, so an existing file at
		// that path is overwritten; two entries with the same name leave the last one's data and
		// add the same path to the list twice.
		List unZipFiles = new ArrayList();
		try {
			zipFile = new ZipFile(sourceFile);
			Enumeration zipEnum = zipFile.entries();
			ZipEntry zipEntry = null;
			while (zipEnum.hasMoreElements()) {
				zipEntry = (ZipEntry) zipEnum.nextElement();
				if(null != inputStream){
					inputStream.close();
				}
				if(null != file){
					file.close();
				}
				inputStream = zipFile.getInputStream(zipEntry);
				File unZipFile = new File(mContext.getFilesDir(), zipEntry.getName());
				// skip entries whose path would leave the files directory
				if (!unZipFile.getCanonicalPath().startsWith(mContext.getFilesDir().getCanonicalPath() + File.separator)) {
					continue;
				}
				// a folder entry is created as a folder; a file's folders are created before it
				if (zipEntry.isDirectory()) {
					unZipFile.mkdirs();
					continue;
				}
				// Parent folders are created here because an archive may list a file without
				// listing its folders first.
				unZipFile.getParentFile().mkdirs();
				file = new FileOutputStream(unZipFile);
				int len = 0;
				byte[] data= new byte[1024];
				while (inputStream != null && (len = inputStream.read(data)) > 0) {
					file.write(data, 0, len);
				}
				// Only files are listed; folder entries are created but not returned.
				unZipFiles.add(unZipFile);
			}
		}catch (ZipException e){
			e.printStackTrace();
			// Files already extracted stay on disk, but the caller gets null and no list of them.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally {
			try {
				if(null != zipFile){
					zipFile.close();
				}
				if(null != inputStream){
					inputStream.close();
				}
				if(null != file){
					file.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return unZipFiles;
	}
}

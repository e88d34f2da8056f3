/*
 * Plain holder with public fields for one sample and whether it is wanted.
 */
package com.baidu.security.samplewanted;

public class SampleInfo {
	 /** 
	  * 样本全路径
	  */
	 public String path;
	 
	 /** 
	  * 样本的名字
	  */
	 public String name;
	 
	 /** 
	  * 对应云端hash
	  */
	 public String hash;
	 
	 
	 /** 
	  * 是否是需要的
	  */
	 public boolean wanted;
}

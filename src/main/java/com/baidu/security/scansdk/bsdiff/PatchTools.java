/*
 * Loads the native patchtools library and exposes its bspatch call.
 */
package com.baidu.security.scansdk.bsdiff;

public class PatchTools
{
  static
  {
    System.loadLibrary("patchtools");
  }
  
  public static native int bspatch(String oldFile, String newFile, String patchFile);
}

/*
 * Finds classes whose full names begin with a given prefix by scanning the app's dex code.
 * applicationDexFile opens every file ending in .apk in the directory that holds the app's code
 * path as a DexFile. read goes through each file's entry names and loads the matching ones with
 * the current thread's context class loader. Errors on one file or one class are printed and
 * skipped, so the result holds only the classes that loaded. Each DexFile is closed by read after
 * its entries are used.
 */
package com.zalvira.music.qr.util;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ClassesReader {

  public static List<Class<?>> read(String packageName, Context context){
    return read(packageName , context.getPackageCodePath());
  }

  public static Set<DexFile> applicationDexFile(Context context){
    return applicationDexFile(context.getPackageCodePath());
  }

  public static Set<DexFile> applicationDexFile(String packageCodePath){
    Set<DexFile> dexFiles = new HashSet();      // the result
    File sourceApk = new File(packageCodePath);

    // add every apk in the same directory
    File[] files = sourceApk.getParentFile().listFiles();
    for (File file : files) {
      try {
          String filePath = file.getAbsolutePath();
          // The suffix starts at the last dot anywhere in the full path. For example,
          // "/data/app/x/base.apk" gives ".apk", while "/data/app/com.x/lib" gives ".x/lib" and is
          // skipped.
          if ( filePath.contains(".") ) {
              String suffix = filePath.substring(filePath.lastIndexOf("."));
              if ( suffix.equals(".apk")){
                  DexFile jar = createDexFile(file.getAbsolutePath());
                  if( jar != null ) {
                      dexFiles.add(jar);
                  }
              }
          }
      } catch (Exception e){
          e.printStackTrace();
      }
    }

    return dexFiles;
  }

  /**
   * Returns null when the file cannot be opened as dex, so callers must check for null.
   */
  public static DexFile createDexFile(String filePath) {
      DexFile dexFile = null;
      try {
          dexFile = new DexFile(filePath);
      } catch (IOException e) {
          e.printStackTrace();
      }
      return dexFile;
  }
  public static List<Class<?>> read(String prefixPackageName , String packageCodePath){
    List<Class<?>> classes = new ArrayList();         // the result
    Set<DexFile> dexFiles = applicationDexFile(packageCodePath);

    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

    // read all files : obtain all class names in application
    for (DexFile dexFile : dexFiles){
      if (dexFile == null){
          continue;
      }
      Enumeration<String> enumeration = dexFile.entries();
      while (enumeration.hasMoreElements()){
        try {
            String fullClassName = enumeration.nextElement();
            // indexOf(...) == 0 is a plain string-prefix test. For example, the prefix "com.a"
            // also matches "com.ab.Foo", because it does not stop at a package boundary.
            if ( !TextUtils.isEmpty(fullClassName) && fullClassName.indexOf(prefixPackageName) == 0 ){   // such class
                // Passing true runs each matching class's static initializers while loading it.
                Class<?> clz = Class.forName(fullClassName , true , classLoader);   // load the class
                if (clz == null)
                  continue;

                classes.add(clz);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
      }
      // The DexFile is closed once all its entries have been read.
      try {
          dexFile.close();
      } catch (IOException e){
          e.printStackTrace();
      }
    }

    return classes ;
  }
}

/*
 * Writes the test files for the engine tests: creates the folder if needed, writes the text as
 * UTF-8 over any earlier content, and returns the file.
 */
package com.baidu.xsecurity.core.antivirus;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test side of the engine jobs: the sample the stand-in engine's local library lists, and plain files
 * on storage. The app start, the stand-in scan server and APKs come from ModuleTestSupport.
 */
final class EngineTestSupport {
    static final String LOCAL_SAMPLE = "DuSecurity local library test sample\n";

    static File file(File dir, String name, String content) throws Exception {
        // The result is ignored, so an existing folder is fine.
        dir.mkdirs();
        File out = new File(dir, name);
        FileOutputStream os = new FileOutputStream(out);
        os.write(content.getBytes("UTF-8"));
        os.close();
        return out;
    }
}

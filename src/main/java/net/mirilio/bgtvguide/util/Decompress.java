/*
 * Zip extractor: the constructor keeps the archive path and the target folder. unzip walks the
 * entries in order, making folders for directory entries and copying each file entry through a 1
 * KB buffer. Any IOException is logged and ends the walk, leaving the entries already written in
 * place.
 */
package net.mirilio.bgtvguide.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks every entry of a zip file under the given location, creating folders as needed.
 */
public class Decompress {
    private static final String TAG = "Decompress";

    private String zipFile;
    private String location;

    public Decompress(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() {
        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            while ((ze = zin.getNextEntry()) != null) {
                // Entry names may hold subfolders, such as a/b.txt, so the path is joined under
                // location.
                File file = new File(location, ze.getName());
                if (ze.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(file);
                    int len;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((len = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, len);
                    }
                    fout.close();
                }
                zin.closeEntry();
            }
            zin.close();
        } catch (IOException e) {
            Log.e(TAG, "unzip", e);
        }
    }
}

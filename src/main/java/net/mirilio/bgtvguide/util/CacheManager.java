/*
 * Keeps the app-private listings directory in check: it reports its size in whole megabytes, wipes
 * it, or trims it once its entries add up to maxSize. freeCache first calls getSortedList. That
 * call sorts the top-level entries oldest first by last-modified time and also adds their sizes to
 * totalSize, so the size check must come after it. Deletion then runs oldest first through
 * DeleteRecursive.
 */
package net.mirilio.bgtvguide.util;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

public class CacheManager  {

    private Context context;
    private long totalSize;
    /**
     * Byte limit; freeCache does nothing while totalSize stays below it.
     */
    private long maxSize = 55097152L;
    private File listingsDirectory;

    public CacheManager(Context context) {

        this.context = context;
        listingsDirectory = this.context.getDir("listings", Context.MODE_PRIVATE);
        totalSize = 0;
    }

    public void freeCache(){
        Pair[] list = getSortedList();

        if (maxSize > totalSize) {
            return;
        }

        long cleareddisk = 0 ;

        // Delete the oldest entries until enough space is freed
        for (Pair pair : list) {
            // The check runs before each deletion, so entries keep going until the running total
            // reaches the threshold. For example, after 10,000,000 and then 8,000,000 bytes are
            // cleared, the total is 18,000,000 and the loop stops.
            if (17097152 <= cleareddisk ){
                break;
            }
            cleareddisk += folderSize(pair.f);
            DeleteRecursive(pair.f);
        }

    }

    public void clearCache() {
        // Removes the listings directory itself, not just its contents.
        DeleteRecursive(listingsDirectory);
    }

    public long getMbSize() {
        return getMb(folderSize(listingsDirectory));
    }

    private long getMb(long length) {
        // Integer division truncates: 5,500,000 bytes gives 5.
        return length / 1024 / 1024;
    }

    private Pair[] getSortedList() {
        File[] listOfFiles = listingsDirectory.listFiles();
        Pair[] list = new Pair[listOfFiles.length];
        for (int i = 0; i < listOfFiles.length; i++) {
            Pair pair = new Pair(listOfFiles[i]);
            list[i] = pair;
            totalSize += folderSize(listOfFiles[i]);
        }
        Arrays.sort(list);

        return list;
    }

    /**
     * Files directly inside count by length and subdirectories recursively. A plain file or
     * unlistable path returns 0, because listFiles gives null for it.
     */
    private static long folderSize(File directory) {
        long length = 0;

        if (directory.listFiles() == null) return 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }


    /**
     * Children go first because File.delete fails on a non-empty directory.
     */
    private void DeleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null )
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }


    class Pair implements Comparable {

        public File f;
        public long t;

        public Pair(File file) {
            this.f = file;
            this.t = file.lastModified();
        }

        @Override
        public int compareTo(Object o) {
            long u = ((Pair)o).t;
            return t <u ? -1 : t ==u ? 0 : 1;
        }
    }


}

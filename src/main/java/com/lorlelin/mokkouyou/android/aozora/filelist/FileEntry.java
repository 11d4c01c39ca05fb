/*
 * Holds one row of the file list, which is either a real file or directory, or a text entry inside
 * a zip archive. The two File constructors set file, while the archive constructor leaves file
 * null and sets entryPath, which is what isInArchive tests. So isDirectory is false for archive
 * entries, and their size and date come from entrySize and entryTime instead of the file system.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.io.File;

/**
 * ファイルリストに表示する要素格納クラス
 */
public final class FileEntry {
    File file;                  // 表示対象
    String name;                // ファイル名
    private String archiveName;
    private String entryPath;
    private File archiveFile;
    long entryTime;
    long entrySize;
    
    FileEntry(File file) {
        this.file = file;
        name = file.getName();
    }

    FileEntry( File file, String name ) {
        this.file = file;
        this.name = name;
    }
    
    FileEntry( String name, String entryPath, File zip, long entrySize, long entryTime ) {
      archiveName = name;
      this.entryPath = entryPath;
      archiveFile = zip;
      this.name = name;
      this.entryTime = entryTime;
      this.entrySize = entrySize;
    }

    public final boolean isDirectory() {
      return file!=null && file.isDirectory();
    }
    
    public final boolean isInArchive() {
      return entryPath!=null;
    }
    
    public final String getSizeText() {
        String result = "";
        
        if( isDirectory() )
          result = ">";
        else
        {
          // Example: 1500 bytes gives "1 Kbyte" by integer division. 2621440 bytes gives
          // 2621440/1048576 = 2.5, which is multiplied by 10 to 25, truncated and divided by 10
          // again, so the text is "2.5 Mbyte".
          long size = isInArchive() ? entrySize : file.length();
            if( size < 1024 )
                result = String.valueOf(size) + " byte";
            else if( size < 1048576 ) {
                result = String.valueOf((int)(size / 1024)) + " Kbyte";
            }
            else
                result = String.valueOf((long)(size/1048576d*10d)/10d) + " Mbyte";
        }
        return result;
    }
    
    public final String getDisplayPath() {
      if( isInArchive() )
        return archiveFile+"|"+this.name;
      else
        return this.name;
    }
    
    public final File getFile(){
      return this.file;
    }

    public final String getName(){
      return this.name;
    }
    
    public final String getArchiveName(){
      return this.archiveName;
    }
    
    public final File getArchiveFile(){
      return this.archiveFile;
    }
}

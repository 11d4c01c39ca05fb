/*
 * Builds and shows the rows of a file browser list in one of three ways: the contents of a
 * directory, the contents of every bookmarked folder, or the text entries of one zip file. Each
 * constructor first makes sure the static sortComparator is set from the "defaultSort" preference,
 * fills entries with FileEntry objects and sorts them once. getView then renders each entry's name
 * and size text. Because sortComparator is shared, a change made through setSortOrder or
 * applySortOrder also decides the order of every adapter built afterwards.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ArchiveEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * ファイルリスト用のAdapter<br>
 * ディレクトリリストの部分はディレクトリのリストを<br>
 * ブックマークの部分はファイルのリストを設定する
 */
public final class FileListAdapter extends BaseAdapter {
    /**
     * Raw list of FileEntry objects in display order; the index in this list is both the row
     * position and the item id.
     */
    private ArrayList entries = new ArrayList();
    private static Comparator sortComparator;
    private LayoutInflater inflater;
    private boolean smallLayout = false;
    
    /**
     * Directory-listing constructor. isRootDir suppresses the ".." row, and even without it the
     * row is added only when the parent exists and is readable.
     */
    public FileListAdapter(Context context, File currentDir, boolean isRootDir, boolean smallLayout) {
        loadDefaultSort( context );
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.smallLayout = smallLayout;
        
        // listFiles returns null when the directory cannot be listed, hence the null checks below;
        // subdirectories are appended before files, but the final sort decides the shown order.
        File[] subDirs = currentDir.listFiles(new DirectoryFilter(this));
        // ブックマークディレクトリでない場合は上位ディレクトリへ移動するエントリを追加
        if(!isRootDir) {
            File parentDir = currentDir.getParentFile();
            if(parentDir!=null && parentDir.canRead())
                entries.add(new FileEntry(parentDir, ".." ));
        }
        if(null!=subDirs) 
            for(int i=0;i<subDirs.length;i++)
                entries.add( new FileEntry(subDirs[i]) );

        File[] textFiles = currentDir.listFiles(new ArchiveFileFilter(this));
        if(null!=textFiles) 
            for(int i=0;i<textFiles.length;i++)
                entries.add( new FileEntry(textFiles[i]) );
        
        Collections.sort(this.entries, sortComparator);
    }
    
    /**
     * Bookmark constructor: merges the readable subfolders and the text or zip files directly
     * inside each bookmarked folder into one sorted list with no ".." row. A null or empty list
     * leaves the adapter empty, and a folder bookmarked twice shows its children twice.
     */
    public FileListAdapter(Context context, boolean smallLayout, List bookmarks) {
        loadDefaultSort( context );
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.smallLayout = smallLayout;
        if( bookmarks==null || bookmarks.size()==0 )
            return;

        ArrayList files = new ArrayList();
        ArrayList dirs = new ArrayList();
        for( Iterator it=bookmarks.iterator();it.hasNext(); ) {
            File bookmark = (File)it.next();
            // ブックマークされたフォルダとそこに含まれるサブフォルダ、テキストファイル、zipファイルをブックマーク一覧用のデータとしてリストに追加
            
            File[] subDirs = null;
            if( null != (subDirs = bookmark.listFiles(new SubdirectoryFilter(this)))) 
                for(int i=0;i<subDirs.length;i++)
                    dirs.add( subDirs[i] );
            
            File[] texts = null;
            if( null != (texts = bookmark.listFiles(new TextFileFilter(this)))) 
                for(int i=0;i<texts.length;i++)
                    files.add( texts[i] );
        }
        
        // All directories are appended before all files; Collections.sort is stable, so this order
        // survives only between entries the comparator treats as equal.
        for (Iterator it = dirs.iterator(); it.hasNext();) {
            File dir = (File)it.next();
            this.entries.add(new FileEntry(dir) );
        }
        for (Iterator it = files.iterator(); it.hasNext();) {
            File file = (File)it.next();
            this.entries.add(new FileEntry(file));
        }
        Collections.sort(this.entries, sortComparator);
        dirs.clear();
        files.clear();
    }

    /**
     * Static setter that changes only the shared comparator and re-sorts no list; a value outside
     * 0 to 5 falls back to name order.
     */
    public static void applySortOrder(int order) {
        switch(order) {
        case 0: sortComparator = byNameComparator;      break;
        case 1: sortComparator = byNameDescComparator;  break;
        case 2: sortComparator = bySizeComparator;      break;
        case 3: sortComparator = bySizeDescComparator;  break;
        case 4: sortComparator = byDateComparator;      break;
        case 5: sortComparator = byDateDescComparator;  break;
        default:sortComparator = byNameComparator;      break;
        }
    }
    
    /**
     * Unlike applySortOrder, an order outside 0 to 5 keeps the current comparator; the list is
     * then re-sorted and attached views are told to redraw.
     */
    public final void setSortOrder(int order) { 
        switch(order) {
        case 0: sortComparator = byNameComparator;      break;
        case 1: sortComparator = byNameDescComparator;  break;
        case 2: sortComparator = bySizeComparator;      break;
        case 3: sortComparator = bySizeDescComparator;  break;
        case 4: sortComparator = byDateComparator;      break;
        case 5: sortComparator = byDateDescComparator;  break;
        }

        Collections.sort(this.entries, sortComparator); 
        this.notifyDataSetChanged(); 
    }

    /**
     * Reads the preference only while no comparator is set, so once one exists, later adapters
     * reuse it and ignore the stored default.
     */
    private void loadDefaultSort(Context context) {
      if( null==sortComparator ) {
        setSortOrder( PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("defaultSort", 0) );
      }
    }

    @Override
    public final int getCount() {
        return this.entries.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.entries.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout infoLayout;
        ViewHolder holder;

        // A recycled row is reused with the TextViews read from the ViewHolder stored as its tag,
        // instead of inflating the layout and searching it again.
        if (convertView == null) {
            if( smallLayout )
                infoLayout = (LinearLayout)this.inflater.inflate(R.layout.small_file_info, parent, false);
            else
                infoLayout = (LinearLayout)this.inflater.inflate(R.layout.file_info, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView)infoLayout.findViewById(R.id.FileName);
            holder.sizeView = (TextView)infoLayout.findViewById(R.id.FileSize);
            infoLayout.setTag(holder);
        } else {
            infoLayout = (LinearLayout)convertView;
            holder = (ViewHolder)infoLayout.getTag();
        }

        FileEntry file = (FileEntry)this.entries.get(position);
        holder.nameView.setText(file.name);
        holder.sizeView.setText(file.getSizeText());

        return infoLayout;
    }

    /**
     * The three ascending instances are package-visible because the Reverse comparators call them
     * and negate the result.
     */
    static final Comparator byNameComparator = new NameComparator();
    private static final Comparator byNameDescComparator = new ReverseNameComparator();
    static final Comparator bySizeComparator = new SizeComparator();
    private static final Comparator bySizeDescComparator = new ReverseSizeComparator();
    static final Comparator byDateComparator = new DateComparator();
    private static final Comparator byDateDescComparator = new ReverseDateComparator();


  /**
   * Zip constructor: lists the ".txt" entries of the zip file plus a ".." row whose File is
   * currentDir. Any IOException from opening or reading the archive reaches the caller.
   */
  public FileListAdapter(Context context, File currentDir, File file, boolean smallLayout) throws IOException {
    loadDefaultSort( context );
    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.smallLayout = smallLayout;

    // zipファイルをリストに表示するので上位ディレクトリへ移動するエントリを追加
    entries.add(new FileEntry(currentDir, ".." ));

    ZipArchive archive = null;
    try {
      archive = new ZipArchive( file, "MS932" );
      Enumeration e = archive.entries();
      
      ArrayList textEntries = new ArrayList();
      while( e.hasMoreElements() ) {
        ArchiveEntry entry = (ArchiveEntry)e.nextElement();
        // Directory entries are skipped and only names ending in ".txt" in any case are kept; each
        // becomes an archive FileEntry whose name is the full entry name and whose entryPath is
        // the zip's absolute path.
        if( entry.isDirectory() )
          continue;
        String name = entry.getName();
        long size = entry.getSize();
        long time = entry.getTime();
        if( name.toLowerCase().endsWith(".txt") ) {
          textEntries.add(new FileEntry(name, file.getAbsolutePath(), file, size, time));
        }
      }
      if(textEntries.size() > 0)
        entries.addAll( textEntries );
      Collections.sort(entries, sortComparator);
    } finally {
      // Placed in finally, so the archive is closed whether the listing succeeds or throws.
      ZipArchive.closeQuietly(archive);
    }
  }

}

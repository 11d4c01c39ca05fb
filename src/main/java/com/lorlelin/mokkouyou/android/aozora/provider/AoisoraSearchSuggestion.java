/*
 * Serves search suggestions by walking the aoisora folder for folders, and for .txt or .zip files,
 * whose names contain the typed text. The aoisora folder sits under a configured or default
 * storage root, and favourite folders are searched too when that option is on. query works out the
 * folders to search on every call and passes the text to search. search keeps one full scan per
 * keyword in results and cachedCursor, and narrows it in memory while the user keeps typing. A
 * request to the clear URI drops all of this cached state, so the next query scans the disk again.
 */
package com.lorlelin.mokkouyou.android.aozora.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.lorlelin.mokkouyou.android.aozora.activity.FavDirListActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AoisoraSearchSuggestion extends ContentProvider {
	public static String authority = "com.lorlelin.mokkouyou.android.aozora.provider.AoisoraSearchSuggestion";
	/**
	 * Both URIs are built from authority; query compares the whole URI string with clearUri to
	 * choose the clearing path, and treats any other URI as a search.
	 */
	public static final Uri fileUri = Uri.parse("content://"+authority+"/file");
	public static final Uri clearUri = Uri.parse("content://"+authority+"/clear");
	/**
	 * Every match from the last full scan, each a map of NAME (the file or folder name) and PATH
	 * (its absolute path), in the order collectMatches found them.
	 */
	private List results;
	
	private MatrixCursor cachedCursor;
	/**
	 * Subset of results for lastQuery; both stay null until a query narrows a scan.
	 */
	private List filteredResults;
	NameFilter nameFilter;
	String lastQuery;
	private ArrayList searchDirs;
	
	FileFilter directoryFilter = new DirectoryFilter(this);
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.com.lorlelin.mokkouyou.android.aozora.file";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	/**
	 * Synchronized because search reads and rewrites the shared cache fields, so requests must not
	 * interleave. The clear URI returns null; any other URI needs selectionArgs, whose first
	 * element is the search text, or an IllegalArgumentException is thrown.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor=null;
		if (uri.toString().equals(clearUri.toString())) {//キャッシュをクリアする
	        nameFilter = null;
	        if (results != null) {
	            results.clear();
	            results = null;
	        }
	        if (cachedCursor != null) {
	            cachedCursor = null;
	        }
	        lastQuery = null;
	        if (filteredResults != null) {
	            filteredResults.clear();
	            filteredResults = null;
	        }
		}else{//クリアでない場合
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
	        String rootPath = sharedPref.getString("sd_path", "");
	        File aoiSoraFile;
	        // An empty sd_path falls back to the external storage root, and the aoisora folder is
	        // appended in both cases.
	        if(rootPath!=null&&rootPath.length()>0){
	        	aoiSoraFile = new File(rootPath);
	        }else{
	        	aoiSoraFile = Environment.getExternalStorageDirectory();
	        }
	        aoiSoraFile = new File(aoiSoraFile, "aoisora");
	        boolean findInFav=sharedPref.getBoolean("find_in_fav", false);
	        // Rebuilt on every query, so a change to find_in_fav or to the favourite list applies
	        // to the next request.
	        searchDirs = new ArrayList();
	        searchDirs.add(aoiSoraFile);
	        
	        if(findInFav){
	        	ArrayList favDirs = FavDirListActivity.getFavDirs(sharedPref);
	        	if(favDirs!=null&&!favDirs.isEmpty()){
	        		searchDirs.addAll(favDirs);
	        	}
	        }
        	if (selectionArgs == null) {
	            throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
	        }
	        
	        cursor = search(selectionArgs[0]);
		}
		return cursor;
	}
	/**
	 * Returns null for empty text. Matching ignores case because the text and each name are
	 * lowercased before contains. Example: typing n, then ne, nek, na and x. n scans the disk with
	 * keyword n. ne contains n, so the last branch filters results and sets lastQuery to ne. nek
	 * contains ne, so filteredResults is narrowed without changing lastQuery. na contains n but
	 * not ne, so results are filtered again. x lacks n, so the disk is scanned again.
	 */
	private MatrixCursor search(String query) {
		MatrixCursor cursor=null;
		if (query.length() == 0) {
            return cursor;
        }
        query = query.toLowerCase();
        if(!searchDirs.isEmpty()){
	        // A new disk scan happens only when there is no scan yet or the text no longer
	        // contains the scanned keyword, because only then can matches lie outside results.
	        if (nameFilter == null || !query.contains(nameFilter.keyword)) {//全く新しい検索
	            results = new ArrayList();
	            nameFilter = new NameFilter(this,query);
	            lastQuery = null;
	            filteredResults = null;
	            for (Iterator i = searchDirs.iterator(); i.hasNext(); ) {
	            	File searchDir = (File) i.next();
	            	collectMatches(searchDir, results);
	            }
	            // _id is the position in results; suggest_text_1 and suggest_intent_data are the
	            // columns the Android search framework reads.
	            cachedCursor = new MatrixCursor(new String[] {"_id","suggest_text_1","suggest_intent_data"});
	            for (int index=0; index<results.size(); index++) {
	                Map map = (Map) results.get(index);
	                Object[] row = new Object[] {index,map.get("NAME"),map.get("PATH")};
	                cachedCursor.addRow(row);
	            }
	            cursor=cachedCursor;
	        }else if(query.equals(nameFilter.keyword)) {//同じ検索
	            cursor=cachedCursor;
	        }else if(query.equals(lastQuery)) {//同じ検索
	            cursor=new MatrixCursor(new String[] {"_id","suggest_text_1","suggest_intent_data"});
	            for (int index=0; index<filteredResults.size(); index++) {
	                Map map = (Map) filteredResults.get(index);
	                Object[] row = new Object[] {index,map.get("NAME"),map.get("PATH")};
	                cursor.addRow(row);
	            }
	        }else if (lastQuery!=null&&query.contains(lastQuery)) {//最後に行った検索に条件を付け加えただけ
	            cursor=new MatrixCursor(new String[] {"_id","suggest_text_1","suggest_intent_data"});
	            for (int index=0; index<filteredResults.size(); index++) {
	                Map map = (Map) filteredResults.get(index);
	                String fileName = (String)map.get("NAME");
	                // Rows keep their position in filteredResults as _id, so the ids can skip
	                // numbers.
	                if(fileName.toLowerCase().contains(query)){
	                    Object[] row = new Object[] {index,map.get("NAME"),map.get("PATH")};
	                    cursor.addRow(row);
	                }
	            }
	        }else if (lastQuery!=null&&query.contains(lastQuery)) {//全体を再検索する
	            results = new ArrayList();
	            nameFilter = new NameFilter(this,query);
	            lastQuery = null;
	            filteredResults = null;
	            for (Iterator i = searchDirs.iterator(); i.hasNext(); ) {
	            	File searchDir = (File) i.next();
	            	collectMatches(searchDir, results);
	            }
	            cachedCursor = new MatrixCursor(new String[] {"_id","suggest_text_1","suggest_intent_data"});
	            for (int index=0; index<results.size(); index++) {
	                Map map = (Map) results.get(index);
	                Object[] row = new Object[] {index,map.get("NAME"),map.get("PATH")};
	                cachedCursor.addRow(row);
	            }
	            cursor=cachedCursor;
	        }else{//それ以外
	            // The query extends the scanned keyword but not the last refinement, so the full
	            // results are filtered and stored as the new refinement.
	            lastQuery = query;
	            filteredResults = new ArrayList();
	            cursor=new MatrixCursor(new String[] {"_id","suggest_text_1","suggest_intent_data"});
	            for (int index=0; index<results.size(); index++) {
	                Map map = (Map) results.get(index);
	                String fileName = ((String)map.get("NAME")).toLowerCase();
	                if(fileName.contains(query)){
	                    filteredResults.add(map);
	                    // _id here is the position in results, not in filteredResults.
	                    Object[] row = new Object[] {index,map.get("NAME"),map.get("PATH")};
	                    cursor.addRow(row);
	                }
	            }
	        }
        }else{
            cursor=cachedCursor;
        }
        return cursor;
    }

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	/**
	 * Searches depth-first: each readable subfolder is searched before its own name is tested, so
	 * a matching folder is added after the matches inside it. Folders match on name alone; files
	 * must also pass nameFilter, so nameFilter must be set before this runs. listFiles returns
	 * null when a directory cannot be listed, and that part is skipped.
	 */
	private void collectMatches(File directory, List matches) {
        File[] dirs = directory.listFiles(directoryFilter);
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
            	File folder=dirs[i];
                collectMatches(folder, matches);
                String folderName = folder.getName();
                if(folderName.toLowerCase().contains(nameFilter.keyword)){
                    Map map = new HashMap();
                    map.put("NAME", folder.getName());
                    map.put("PATH", folder.getAbsolutePath());
                    matches.add(map);
                }
            }
        }
        File[] files = directory.listFiles(nameFilter);
        if (files != null) {
            for (int i = 0, fCount = files.length; i < fCount; i++) {
                File file = files[i];
                Map map = new HashMap();
                map.put("NAME", file.getName());
                map.put("PATH", file.getAbsolutePath());
                matches.add(map);
            }
        }
    }
}

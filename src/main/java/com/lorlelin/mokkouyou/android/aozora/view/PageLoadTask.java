package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.GaijiResolver;
import com.lorlelin.mokkouyou.android.aozora.gaiji.TextUtils2;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ArchiveEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ZipArchive;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * background page loading
 */
final class PageLoadTask extends AsyncTask<Object, String, Object> {
	Context context;
	ProgressDialog progressDialog;
	BookReaderView reader;
	boolean wrapText = true;

	public PageLoadTask(BookReaderView reader) {
		this.reader = reader;
		context = reader.getContext();
		progressDialog = new ProgressDialog(context);
		progressDialog.setOnCancelListener(new CancelTaskListener(this));
	}

	@Override
	protected final void onPreExecute() {
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(context.getText(R.string.progress_message));
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(String... values) {
		progressDialog.setMessage(values[0]);
	}

	@Override
	protected final void onCancelled() {
		DebugLog.flush();
		super.onCancelled();
		progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
		// The reader's context must be an Activity. Cancelling finishes it with RESULT_CANCELED.
		Activity activity = (Activity)context;
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
		reader = null;
		context = null;
	}

	/**
	 * main process
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		return loadPages();
	}

	@Override
	protected final void onPostExecute(Object result) {
		DebugLog.flush();
		// reader is null after cancellation, so nothing here may run then.
		if (!isCancelled()) {
			reader.pagesLoaded = true;
			progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
			if (!reader.layoutStarted) {
				reader.layoutStarted = true;
				reader.drawPage();
			}
		}
	}

	/**
	 * main process.
	 * @return the reader view when succeeded
	 */
	private View loadPages() {
		DebugLog.log();
		int linesPerPage = reader.linesPerColumn;
		int charsPerLine = reader.columnsPerPage;
		int lastPage = 0;
		// With no bookmark line, drawing starts once more than shioriPage + 10 pages are loaded.
		// For example, shioriPage 3 means drawing starts at page 14.
		final int maxShioriIndex1 = reader.pageIndex + 10;

		final boolean parseStyles = reader.parseStyles;
		final boolean emphasisEnabled = reader.emphasisEnabled;
		final boolean doubleEmphasis = reader.doubleEmphasis;
		final boolean normalizeSpaces = reader.normalizeSpaces;
		final boolean skipBeforeShiori = reader.skipBeforeShiori;
		final boolean mergeRuby = reader.mergeRuby;
		final boolean replaceGaijiFlag = reader.replaceGaijiFlag;
		final boolean replaceExclamations = reader.replaceExclamations;
		final boolean stripNotes = reader.stripNotes;
		final boolean collectRuby = reader.collectRuby;
		final boolean collectChapters = reader.collectChapters;
		final boolean skipHeader = reader.skipHeader;

		wrapText = reader.wrapText;

		//setup shiori
		int shioriIndex = reader.textLine;
		//実際の栞位置
		int shioriPos = reader.textIndex;
		boolean lookingPageOfSiori = false;
		boolean drawStarted = false;
		int drawUntilPage = 0;
		boolean skiping = false;
		boolean indentOnce = false;
		int minShioriIndex = shioriIndex - 50;
		{
			//display progress bar
			publishProgress(context.getText(R.string.progress_message).toString());

			ZipArchive zipArchive = null;
			InputStream inputStream = null;
			BufferedReader bufferedReader = null;
			ChapterEntry2 chapter = null;
			boolean chapterVis = false;
			int indentLevel = 0;
			int indentNext = 0;
			String indentStr = "";
			String indentFoldedStr = "";
			boolean bold = false;
			try {
				if (reader.bookFile != null) {
					//直接ファイルを読み込むバージョン
					inputStream = new FileInputStream(reader.bookFile.getAbsolutePath());
					//detect encoding if charset is null
					if (BookReaderView.charset == null) {
						// charset is static, so a detected or fallback charset is reused by later
						// loads. Detection consumes the stream, so it is closed and opened again.
						BookReaderView.charset = detectCharset(inputStream);
						DialogUtil.closeQuietly(inputStream);//unread
						//re-open
						inputStream = new FileInputStream(reader.bookFile.getAbsolutePath());
					}
					//判別した文字コードでファイルを読み込む
					try {
						// An unknown charset name throws here, and the file is read again as
						// MS932.
						bufferedReader = new BufferedReader(new InputStreamReader(inputStream, BookReaderView.charset), 2000);
					} catch (UnsupportedEncodingException e2) {
						//もし文字が判別できなければMS932で強引に読み込む
						BookReaderView.charset = "MS932";
						DialogUtil.closeQuietly(inputStream);//unread
						inputStream = new FileInputStream(reader.bookFile.getAbsolutePath());
						bufferedReader = new BufferedReader(new InputStreamReader(inputStream, BookReaderView.charset), 2000);
					}
				} else {
					//zipから読み込むバージョン
					ArchiveEntry entry;
					zipArchive = new ZipArchive(reader.archivePath, "MS932");
					entry = zipArchive.getEntry(reader.archiveEntry);
					// A missing entry ends loading with IllegalStateException from the background
					// thread.
					if (entry == null) {
						DebugLog.logMissing();
						throw new IllegalStateException("zip entry not found");
					}
					inputStream = zipArchive.getInputStream(entry);
					if (BookReaderView.charset == null) {
						BookReaderView.charset = detectCharset(inputStream);
						DialogUtil.closeQuietly(inputStream);//unread
						//re-open
						inputStream = zipArchive.getInputStream(entry);
					}
					try {
						bufferedReader = new BufferedReader(new InputStreamReader(inputStream, BookReaderView.charset), 256);
					} catch (UnsupportedEncodingException e1) {
						BookReaderView.charset = "MS932";
						DialogUtil.closeQuietly(bufferedReader);
						DialogUtil.closeQuietly(inputStream);//unread
						//re-open
						inputStream = zipArchive.getInputStream(entry);
						bufferedReader = new BufferedReader(new InputStreamReader(inputStream, BookReaderView.charset), 256);
					}
				}

				String lineText;
				int lineIndex = -1;
				while ((lineText = bufferedReader.readLine()) != null) {
					if (this.isCancelled()) {
						DebugLog.log();
						break;
					}

					//一行だけの字下げはリセットする.
					if (indentOnce) {
						indentLevel = 0;
						indentStr = "";
						indentNext = 0;
						indentFoldedStr = "";
						indentOnce = false;
					}

					//start drawing once enough pages are loaded
					if (!drawStarted && (shioriIndex < 0 && lastPage > maxShioriIndex1
							|| shioriIndex >= 0 && lookingPageOfSiori && lastPage > drawUntilPage)) {
						reader.layoutStarted = true;
						DialogUtil.dismissProgressDialog(progressDialog);
						drawStarted = true;
						reader.handler.post(new DrawPageRunnable(this));
					}

					lineIndex++;
					if (lineIndex % 100 == 0) {
						//display progress message
						publishProgress(lineIndex + context.getText(R.string.progress_message_lines).toString());
					}

					//skip formatted text
					if (lineIndex < 20 && skipHeader) {
						if (skiping == false) {
							if (lineText.startsWith("------------") && lineText.endsWith("------------")) {
								skiping = true;
							}
							if (skiping)
								continue;//skip this line
						}
					}

					if (skiping) {
						if (lineText.startsWith("------------") && lineText.endsWith("------------")) {
							skiping = false;
						}
						//読み飛ばす
						continue;
					}

					// A page break closes a centered page. Its empty lines are removed and blank
					// lines are put on top. For example, 4 lines on an 18-line page get 7. A null
					// chapter makes the next line open a new page.
					if (lineText.contains("\uff3b\uff03\u6539\u30da\u30fc\u30b8\uff3d") //"［＃改ページ］"
							|| lineText.contains("\uff3b\uff03\u6539\u9801\uff3d") //"［＃改頁］"
							|| lineText.contains("\uff3b\uff03\u6539\u4e01\uff3d")) //"［＃改丁］"
					{
						if (chapter != null) {
							if (chapter.visited) {
								//左右中央のページは空行を除いて上下中央に寄せる
								ArrayList lines = chapter.lines;
								Iterator iterator = lines.iterator();
								while (iterator.hasNext()) {
									PageLine line = (PageLine)iterator.next();
									if (line.text == null || line.text.length() == 0) {
										iterator.remove();
									}
								}
								int pad = (reader.linesPerColumn - lines.size()) / 2;
								PageLine blank = new PageLine();
								blank.text = " ";
								for (int i = 0; i < pad; i++) {
									lines.add(0, blank);
								}
							}
							chapterVis = false;
							chapter = null;
						}
						continue;
					} else if (lineText.startsWith("\uff3b\uff03\u30da\u30fc\u30b8\u306e\u5de6\u53f3\u4e2d\u592e\uff3d")) { //"［＃ページの左右中央］"
						// Marks the next page as centered. Nulling chapter forces that page to
						// start fresh.
						chapterVis = true;
						//改ページを維持するためchapterもnullにしておく.
						chapter = null;
						continue;
					}

					// Each non-empty line is tried until a title that does not start with ［ or <
					// is found. It is cut to 50 characters.
					if (reader.bookTitle == null && lineText.length() > 0) {
						String bookTitle = TextUtils2.extractTitle(lineText);
						//[＃に到達したらあきらめる
						if (!bookTitle.startsWith("\uff3b") && !bookTitle.startsWith("<")) {
							if (bookTitle.length() > 50)
								reader.bookTitle = bookTitle.substring(0, 50);
							else
								reader.bookTitle = bookTitle;
						}
					}

					//栞位置が設定されていれば、その手前までは飛ばす
					if (skipBeforeShiori && shioriIndex >= 0 && lineIndex < minShioriIndex) {
						continue;
					}

					//Does this line refer to IMAGE?
					if (lineText.startsWith("<")) {
						String inLowerText = lineText.trim();
						String tmpLowerText = inLowerText.toLowerCase();
						if (tmpLowerText.startsWith("<img") && tmpLowerText.endsWith(">")) {
							String path = null;
							int s = tmpLowerText.indexOf("src");
							if (s > 0) {
								s = tmpLowerText.indexOf("\"", s);
								if (s >= 0) {
									s++;
									int e = tmpLowerText.indexOf("\"", s);
									if (e < 0) {
										e = tmpLowerText.indexOf("/>", s);
										if (e < 0)
											e = tmpLowerText.indexOf(">", s);
									}
									if (e > 0) {
										path = inLowerText.substring(s, e).trim();
										ChapterEntry2 page = new ChapterEntry2(path, lineIndex, 0);
										// An image on the bookmark line makes this image page the
										// bookmark page.
										if (shioriIndex >= 0 && !drawStarted && !lookingPageOfSiori && lineIndex == shioriIndex) {
											drawUntilPage = lastPage + 10;
											reader.pageIndex = lastPage;
											lookingPageOfSiori = true;
											new StringBuilder(String.valueOf(reader.pageIndex)).append(" is shiori(image) page").toString();
											DebugLog.log();
										}
										lastPage++;
										reader.pages.add(page);
										chapter = null;
										continue;
									}
								}
							}
						}
					} else if (lineText.contains("\uff09\u5165\u308b\uff3d")) { //"）入る］"
						String inLowerText = lineText.trim();
						if (inLowerText.startsWith("\uff3b\uff03") && inLowerText.endsWith("\u5165\u308b\uff3d")
								&& inLowerText.indexOf("\uff08") > 0) {
							int s = inLowerText.indexOf("\uff08");
							if (s >= 0) {
								s++;
								int e = inLowerText.indexOf("\uff09", s);
								if (e > 0) {
									// The first item before "、" is the file name.
									String[] path2 = inLowerText.substring(s, e).split("\u3001");
									ChapterEntry2 page = new ChapterEntry2(path2[0], lineIndex, 0);
									if (shioriIndex >= 0 && !drawStarted && !lookingPageOfSiori && lineIndex == shioriIndex) {
										drawUntilPage = lastPage + 10;
										reader.pageIndex = lastPage;
										lookingPageOfSiori = true;
										new StringBuilder(String.valueOf(reader.pageIndex)).append(" is shiori(image) page").toString();
										DebugLog.log();
									}
									lastPage++;
									reader.pages.add(page);
									chapter = null;
									continue;
								}
							}
						}
					} else if (lineText.contains("\uff3b\uff03\u633f\u7d75")) { //"［＃挿絵"
						String inLowerText = lineText.trim();
						//［＃挿絵（ファイル名）...］
						if (inLowerText.startsWith("\uff3b\uff03\u633f\u7d75\uff08") && inLowerText.endsWith("\uff3d")) {
							if (inLowerText.indexOf("\uff08") > 0) {
								int s = inLowerText.indexOf("\uff08");
								if (s >= 0) {
									s++;
									int e = inLowerText.indexOf("\uff09", s);
									if (e > 0) {
										String fileName = inLowerText.substring(s, e);
										ChapterEntry2 page = new ChapterEntry2(fileName, lineIndex, 0);
										if (shioriIndex >= 0 && !drawStarted && !lookingPageOfSiori && lineIndex == shioriIndex) {
											drawUntilPage = lastPage + 10;
											reader.pageIndex = lastPage;
											lookingPageOfSiori = true;
											new StringBuilder(String.valueOf(reader.pageIndex)).append(" is shiori(image) page").toString();
											DebugLog.log();
										}
										lastPage++;
										reader.pages.add(page);
										chapter = null;
										continue;
									}
								}
							}
						}
						//※［＃挿絵画像 ファイル名］
						else if (inLowerText.startsWith("\u203b\uff3b\uff03\u633f\u7d75\u753b\u50cf") && inLowerText.endsWith("\uff3d")
								&& inLowerText.indexOf(" ") > 0) {
							int s = inLowerText.indexOf(" ");
							if (s >= 0) {
								s++;
								int e = inLowerText.indexOf("\uff3d", s);
								if (e > 0) {
									String fileName = inLowerText.substring(s, e);
									ChapterEntry2 page = new ChapterEntry2(fileName, lineIndex, 0);
									if (shioriIndex >= 0 && !drawStarted && !lookingPageOfSiori && lineIndex == shioriIndex) {
										drawUntilPage = lastPage + 10;
										reader.pageIndex = lastPage;
										lookingPageOfSiori = true;
										new StringBuilder(String.valueOf(reader.pageIndex)).append(" is shiori(image) page").toString();
										DebugLog.log();
									}
									lastPage++;
									reader.pages.add(page);
									chapter = null;
									continue;
								}
							}
						}
					} else if (parseStyles && lineText.startsWith("\uff3b\uff03\u3053\u3053\u304b\u3089") //"［＃ここから"
							&& lineText.endsWith("\u5b57\u4e0b\u3052\uff3d")) { //"字下げ］"
						indentStr = "";
						indentFoldedStr = "";
						if (lineText.startsWith("\uff3b\uff03\u3053\u3053\u304b\u3089\u6539\u884c\u5929\u4ed8\u304d")) { //"［＃ここから改行天付き"
							indentLevel = 0;
							indentStr = "";
						} else {
							String str1st = lineText.substring(6, lineText.indexOf("\u5b57\u4e0b\u3052"));
							try {
								indentLevel = TextUtils2.parseKanjiNumber(str1st);
								if (indentLevel < charsPerLine) {
									indentStr = "";
									for (int i = 0; i < indentLevel; i++) {
										indentStr += "\u3000";
									}
								} else {
									indentLevel = 0;
									indentStr = "";
								}
							} catch (Exception e1) {
								indentLevel = 0;
							}
						}

						int startFold = lineText.indexOf("\u3001\u6298\u308a\u8fd4\u3057\u3066"); //"、折り返して"
						if (startFold > 0) {
							if (lineText.contains("\u3001\u6298\u308a\u8fd4\u3057\u3066")) {
								//折り返して\\d字下げ]
								String str2nd = lineText.substring(startFold + 6, lineText.indexOf("\u5b57\u4e0b\u3052",
										startFold + 6));
								try {
									indentNext = TextUtils2.parseKanjiNumber(str2nd);
									if (indentNext < charsPerLine) {
										indentFoldedStr = "";
										for (int i = 0; i < indentNext; i++) {
											indentFoldedStr += "\u3000";
										}
									} else {
										indentNext = 0;
										indentFoldedStr = "";
									}
								} catch (Exception e1) {
									indentNext = 0;
									indentFoldedStr = "";
								}
							} else {
								indentNext = 0;
								indentFoldedStr = "";
							}
						} else {
							indentFoldedStr = indentStr;
							indentNext = indentLevel;
						}
						continue;
					} else if (parseStyles && lineText.equals("\uff3b\uff03\u3053\u3053\u3067\u5b57\u4e0b\u3052\u7d42\u308f\u308a\uff3d")) { //"［＃ここで字下げ終わり］"
						indentLevel = 0;
						indentStr = "";
						indentNext = 0;
						indentFoldedStr = "";
						continue;
					} else if (parseStyles && lineText.startsWith("\uff3b\uff03") && lineText.contains("\u5b57\u4e0b\u3052\uff3d")) {
						//この行だけの字下げ
						indentStr = "";
						String str1st = lineText.substring(2, lineText.indexOf("\u5b57\u4e0b\u3052\uff3d"));
						indentLevel = 0;
						try {
							indentNext = TextUtils2.parseKanjiNumber(str1st);
							if (indentNext < charsPerLine) {
								indentOnce = true;
								for (int i = 0; i < indentNext; i++) {
									indentStr += "\u3000";
								}
								lineText = lineText.replace("\uff3b\uff03" + str1st + "\u5b57\u4e0b\u3052\uff3d", "");
								indentFoldedStr = indentStr;
								indentLevel = indentNext;
							} else {
								indentFoldedStr = "";
								indentNext = 0;
								indentStr = "";
								indentLevel = 0;
							}
						} catch (Exception e) {
							indentNext = 0;
							indentLevel = 0;
							indentStr = "";
							indentFoldedStr = "";
						}
					} else if (parseStyles && lineText.startsWith("\uff3b\uff03\u4e2d\u592e\u63c3\u3048\uff3d")) { //"［＃中央揃え］"
						//先頭へのスペース挿入.(中央寄せ)
						if (charsPerLine - indentLevel - (lineText.length() - 7) >= 0) {
							float f0 = (float)(charsPerLine - indentLevel - (lineText.length() - 7));
							int i0 = (int)(f0 / 2.0F + 0.5F);
							if (i0 >= 0) {
								StringBuilder builder = new StringBuilder();
								for (int i = 0; i < i0; i++) {
									builder.append("\u3000");
								}
								lineText = builder.append(lineText.substring(7)).toString();
							}
						}
					} else if (lineText.equals("\uff3b\uff03\u3053\u3053\u304b\u3089\u592a\u5b57\uff3d") //"［＃ここから太字］"
							|| lineText.equals("\uff3b\uff03\u3053\u3053\u304b\u3089\u30b4\u30b7\u30c3\u30af\u4f53\uff3d")) { //"［＃ここからゴシック体］"
						bold = true;
						continue;
					} else if (lineText.equals("\uff3b\uff03\u3053\u3053\u307e\u3067\u592a\u5b57\uff3d")
							|| lineText.equals("\uff3b\uff03\u3053\u3053\u3067\u592a\u5b57\u7d42\u308f\u308a\uff3d")
							|| lineText.equals("\uff3b\uff03\u3053\u3053\u307e\u3067\u30b4\u30b7\u30c3\u30af\u4f53\uff3d")
							|| lineText.equals("\uff3b\uff03\u3053\u3053\u3067\u30b4\u30b7\u30c3\u30af\u4f53\u7d42\u308f\u308a\uff3d")) {
						bold = false;
						continue;
					} else if (lineText.startsWith("\uff3b\uff03\u5730\u4ed8\u304d\uff3d")) { //"［＃地付き］"
						// The marker is 6 characters. Leading spaces push the text to the line
						// end. For example, 20 columns, indent 2 and 5 characters give 13 spaces.
						int off = charsPerLine - indentLevel - (lineText.length() - 6);
						if (off >= 0) {
							StringBuilder builder = new StringBuilder();
							for (int i = 0; i < off; i++) {
								builder.append("\u3000");
							}
							lineText = builder.append(lineText.substring(6)).toString();
						}
					} else if (lineText.startsWith("\uff3b\uff03\u5730\u304b\u3089") //"［＃地から"
							|| lineText.startsWith("\uff3b\uff03\u5730\u3088\u308a")) { //"［＃地より"
						int pic = lineText.indexOf("\u5b57\u4e0a\u3052\uff3d"); //"字上げ］"
						if (pic > 0) {
							// p1 is the marker length: 5, the number text, then 4. For example, 20
							// columns and 2 characters with 二字上げ give 16 spaces, the text and 2
							// spaces. Text that does not fit loses only the marker. A parse
							// failure leaves the line unchanged.
							String dig = lineText.substring(5, pic);
							int p1 = dig.length() + 5 + 4;
							try {
								int pal = TextUtils2.parseKanjiNumber(dig);
								int off = charsPerLine - indentLevel - (lineText.length() - p1);
								if (off >= 0) {
									StringBuilder builder = new StringBuilder();
									int pxx = off - pal;
									if (pxx > 0) {
										for (int i = 0; i < pxx; i++) {
											builder.append("\u3000");
										}
									}
									builder.append(lineText.substring(p1));
									for (int i = 0; i < pal; i++) {
										builder.append("\u3000");
									}
									lineText = builder.toString();
								} else {
									lineText = lineText.substring(p1);
								}
							} catch (Exception ep1) {
							}
						}
					}

					if (replaceGaijiFlag) {
						if (replaceExclamations) {
							// Both ASCII and full-width "!?" become ⁉ before gaiji replacement.
							lineText = lineText.replaceAll("!\\?", "\u2049").replaceAll("\uff01\uff1f", "\u2049");
						}
						lineText = GaijiResolver.replaceGaiji(lineText);
					}

					if (normalizeSpaces) {
						lineText = TextUtils2.normalizeSpaces(lineText);
					}

					String title = null;
					try {
						// Any index error leaves the line as it is, with no title.
						if (lineText.endsWith("\u898b\u51fa\u3057\uff3d")) { //"見出し］"
							int tp = lineText.lastIndexOf("\uff3b\uff03\u300c");
							if (tp >= 0) {
								title = lineText.substring(tp + 3, lineText.lastIndexOf("\u300d"));
								lineText = lineText.substring(0, tp);
							}
						} else if (lineText.endsWith("\u898b\u51fa\u3057\u7d42\u308f\u308a\uff3d")) { //"見出し終わり］"
							int p2 = lineText.lastIndexOf("\u898b\u51fa\u3057\u7d42\u308f\u308a\uff3d");
							// The character before the end marker, when it is not ＃, belongs to
							// both markers.
							String pre = lineText.substring(p2 - 1, p2);
							String headStart;
							String headEnd;
							if (pre.equals("\uff03")) {
								headStart = "\uff3b\uff03\u898b\u51fa\u3057\uff3d";
								headEnd = "\uff3b\uff03\u898b\u51fa\u3057\u7d42\u308f\u308a\uff3d";
							} else {
								headStart = "\uff3b\uff03" + pre + "\u898b\u51fa\u3057\uff3d";
								headEnd = "\uff3b\uff03" + pre + "\u898b\u51fa\u3057\u7d42\u308f\u308a\uff3d";
							}
							int ps = lineText.indexOf(headStart);
							if (ps >= 0) {
								title = lineText.substring(ps + headStart.length(), lineText.lastIndexOf("\uff3b\uff03"));
							}
							lineText = lineText.replace(headStart, "");
							lineText = lineText.replace(headEnd, "");
						} else {
							String[] p2 = TextUtils2.splitHeading(lineText);
							if (p2 != null) {
								lineText = p2[0];
								title = p2[1];
							}
						}
					} catch (Exception e) {
					}

					if (stripNotes) {
						// Runs after heading extraction, so headings are found before notes are
						// removed.
						lineText = lineText.replaceAll("\u203b?\uff3b\uff03[^\uff3d]*\uff3d", "");
					}

					int width2nd = charsPerLine - indentLevel;
					HashMap<Integer, String> aliens = null;
					// Ruby in 《》 is taken out of the text and keyed by the index of its base text
					// in the stripped line. For example, "漢字《かんじ》です" becomes "漢字です" with "かんじ" at
					// index 0. removedChars counts every removed character (the ruby, its two
					// brackets and each ｜) so that indices match the stripped text.
					if (lineText.indexOf('\u300a') >= 0) {
						//ルビ《》を本文から取り除き、位置ごとに保持する
						HashMap<Integer, RubyEntry> ruby8 = new HashMap<>();
						aliens = new HashMap<>();
						int fLen = lineText.length();
						StringBuilder builder = new StringBuilder();
						StringBuilder ruby2 = new StringBuilder();
						StringBuilder alien2 = new StringBuilder();
						int rubyStart = 0;
						int baseIndex = 0;
						int removedChars = 0;
						boolean onRuby = false;
						boolean onHosei = false;
						Character.UnicodeBlock lastBlock = null;
						for (int fi = 0; fi < fLen; fi++) {
							char fCh = lineText.charAt(fi);
							// An empty 《》 is kept as literal text. If no 》 comes within 25
							// characters of the 《, the ruby is cancelled and the 《, the collected
							// characters and the current one go back into the text.
							if (onRuby) {
								if ('\u300b' == fCh) {
									String keyStr1 = ruby2.toString();
									if (keyStr1.length() == 0) {
										onRuby = false;
										//空文字ケース
										builder.append('\u300a');
										builder.append(ruby2.toString());
										builder.append(fCh);
										onHosei = false;
									} else {
										removedChars += keyStr1.length() + 2;
										RubyEntry pKey = ruby8.get(baseIndex);
										// Full-width and ASCII spaces are dropped from the
										// reading. A second ruby at the same base index appends
										// its reading and replaces the base.
										String aHearing2 = keyStr1.replace("\u3000", "").replace(" ", "");
										if (pKey != null) {
											pKey.reading = pKey.reading + aHearing2;
											pKey.baseText = alien2.toString();
										} else {
											pKey = new RubyEntry();
											pKey.lineIndex = lineIndex;
											pKey.reading = aHearing2;
											pKey.baseText = alien2.toString();
											ruby8.put(baseIndex, pKey);
										}
										onHosei = false;
										onRuby = false;
									}
								} else if (fi - rubyStart > 25) {
									//キャンセルし、すべてのルビキャッシュを本文へ積む.
									onRuby = false;
									builder.append('\u300a');
									builder.append(ruby2.toString());
									builder.append(fCh);
									onHosei = false;
								} else {
									ruby2.append(fCh);
								}
							} else if ('\u300a' == fCh) {
								ruby2 = new StringBuilder();
								rubyStart = fi;
								onRuby = true;
							} else if ('\uff5c' == fCh) {
								//｜で親文字の始まりを明示
								alien2 = new StringBuilder();
								onHosei = true;
								baseIndex = fi - removedChars;
								removedChars++;
							} else {
								//文字種の変わり目を親文字の始まりとみなす
								if (onHosei == false) {
									Character.UnicodeBlock b = TextUtils2.blockOf(fCh);
									if (lastBlock != b) {
										baseIndex = fi - removedChars;
										alien2 = new StringBuilder();
									}
									lastBlock = b;
									alien2.append(fCh);
								} else {
									alien2.append(fCh);
								}
								builder.append(fCh);
							}
						}
						lineText = builder.toString();

						// Rubies at consecutive indices are merged into the first, unless its
						// reading is in ignoredWords. For example, keys 3 and 4 become one ruby at
						// 3. The loop runs over a TreeSet copy because merged keys are removed
						// from ruby8. Removed keys then yield null and are skipped.
						if (mergeRuby) {
							//二重印刷を防ぐため、隣り合うケースでマージする.
							Set<Integer> keys = ruby8.keySet();
							for (Integer id : new TreeSet<>(keys)) {
								RubyEntry pKey = ruby8.get(id);
								if (pKey != null && !BookReaderView.ignoredWords.contains(pKey.reading)) {
									int tid = id.intValue() + 1;
									while (true) {
										RubyEntry pKey2 = ruby8.get(tid);
										if (pKey2 == null)
											break;
										RubyEntry pKey3 = ruby8.get(id);
										pKey3.reading = pKey3.reading + pKey2.reading;
										pKey3.baseText = pKey3.baseText + pKey2.baseText;
										ruby8.remove(Integer.valueOf(tid));
										tid++;
									}
								}
							}
						}

						// Turns the rubies into index-to-reading pairs for layoutSegment. This
						// empties ruby8 and, when collectRuby is set, adds rubies not in
						// ignoredWords to reader.rubyTargets.
						LinkedHashSet aLienCache = reader.rubyTargets;
						Iterator<Map.Entry<Integer, RubyEntry>> iterator = ruby8.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<Integer, RubyEntry> alien = iterator.next();
							RubyEntry aHearing = alien.getValue();
							aliens.put(alien.getKey(), aHearing.reading);
							if (collectRuby && !BookReaderView.ignoredWords.contains(aHearing.reading))
								aLienCache.add(aHearing);

							iterator.remove();
						}
					}

					// limit is the exclusive end index in lineText of the current visual line, and
					// fi is its start. A new page starts whenever lineCount is a multiple of
					// linesPerPage. A null chapter gives 0, so it always opens a page.
					int limit = width2nd;
					int len = lineText.length();
					//push and forward page
					int lineCount = chapter == null ? 0 : chapter.lines.size();
					lineText.contains("\u65b0\u5165\u90e8\u54e1\u6c42\u3080");
					int curIndent = indentLevel;
					int fi = 0;
					String curIndentStr = indentStr;
					while (true) {
						if (lineCount % linesPerPage == 0) {
							chapter = new ChapterEntry2(lineIndex, fi);
							chapter.visited = chapterVis;

							//Look for SIORI.
							if (shioriIndex >= 0 && lookingPageOfSiori == false && drawStarted == false) {
								if (lineIndex == shioriIndex) {
									if (shioriPos == fi) {
										drawUntilPage = lastPage + 10;
										//set current page
										reader.pageIndex = lastPage;
										lookingPageOfSiori = true;
										new StringBuilder(String.valueOf(reader.pageIndex)).append(" is shiori page(just)").toString();
										DebugLog.log();
									} else if (shioriPos < fi) {
										drawUntilPage = lastPage + 9;
										//set current page
										reader.pageIndex = lastPage - 1;
										lookingPageOfSiori = true;
										new StringBuilder(String.valueOf(reader.pageIndex)).append(" is shiori page(over)").toString();
										DebugLog.log();
									}
								} else if (lineIndex > shioriIndex) {
									//マッチ対象がもう無い.
									drawUntilPage = lastPage + 9;
									//set current page
									reader.pageIndex = lastPage - 1;
									lookingPageOfSiori = true;
									new StringBuilder(String.valueOf(reader.pageIndex)).append(" is shiori page(next)").toString();
									DebugLog.log();
								}
							}

							reader.pages.add(chapter);
							lastPage++;
						}

						//add line
						PageLine pageLine;
						if (bold) {
							pageLine = new BoldPageLine();
						} else {
							pageLine = new PageLine();
						}
						// The title points to the last page added, or 0 before any page.
						if (title != null && collectChapters) {
							int tp = lastPage > 0 ? lastPage - 1 : 0;
							reader.chapterTitles.add(title);
							reader.chapterPages.add(Integer.valueOf(tp));
							title = null;
						}

						chapter.lines.add(pageLine);

						//number of leading chars moved to the previous line (or -1 when the last char is pushed out)
						int trim = 0;
						// if length is exceeded, create more than 1 line
						if (len > limit) {
							String ow = lineText.substring(fi, limit);
							if (emphasisEnabled) {
								char frs = ow.charAt(0);
								if (BookReaderView.emphasisChars.contains(frs)
										&& appendCharToPrevious(chapter, frs, BookReaderView.emphasisType)) {
									trim = 1;
									if (doubleEmphasis && ow.length() >= 2) {
										char sec = ow.charAt(1);
										if (BookReaderView.emphasisChars.contains(sec)
												&& appendCharToPrevious(chapter, sec, BookReaderView.emphasisType2)) {
											trim = 2;
										}
									}
									// Everything left fits once the hung characters are gone. If
									// nothing is left, a blank line is laid out only to carry
									// rubies, and it is dropped if it has none. An emptied page is
									// removed as well.
									if (len <= limit + trim) {
										String go = lineText.substring(fi + trim);
										if (go.length() == 0) {
											layoutSegment(pageLine, "\u3000", curIndent, aliens, fi, fi + trim - curIndent, trim);
											//ルビが無ければ掻き消すことでキャンセル.
											if (pageLine.annotations == null || pageLine.annotations.isEmpty()) {
												chapter.removeLastLine();
												if (chapter.lines.size() == 0) {
													reader.pages.remove(reader.pages.size() - 1);
													lastPage--;
													chapter = null;
												}
											}
											break;
										}
										if (curIndent > 0)
											go = curIndentStr + go;
										layoutSegment(pageLine, go, curIndent, aliens, fi, go.length() + fi + trim - curIndent, trim);
										break;
									}
									ow = lineText.substring(fi + trim, limit + trim);
								}

								//push a trailing mark out to the next line
								char lch = ow.charAt(ow.length() - 1);
								if (BookReaderView.trailingMarks.contains(lch)) {
									int start = fi + trim;
									trim--;
									ow = lineText.substring(start, limit + trim);
									pageLine.state = BookReaderView.emphasisDot;
								}
							}
							// For example, with 20 columns, no indent and trim 1, the segment
							// covers [fi+1, fi+21) and the next one starts at fi+21.
							int next = fi + (width2nd + trim);
							limit += width2nd + trim;
							if (curIndent > 0)
								ow = curIndentStr + ow;
							layoutSegment(pageLine, ow, curIndent, aliens, fi, next, pageLine.state == BookReaderView.emphasisDot ? trim + 1 : trim);
							lineCount++;

							//switch to the folded indent from the second line
							if (curIndent != indentNext) {
								curIndentStr = indentFoldedStr;
								curIndent = indentNext;
								limit = indentLevel - indentNext + limit;
								fi = next;
								width2nd = charsPerLine - indentNext;
								continue;
							}
							fi = next;
							continue;
						}

						// This is the last or only segment. An empty source line still becomes an
						// empty PageLine, so blank lines take up a row.
						String ow = lineText.substring(fi);
						if (ow.length() <= 0) {
							pageLine.text = ow;
							break;
						}
						if (emphasisEnabled) {
							char frs = ow.charAt(0);
							if (BookReaderView.emphasisChars.contains(frs)
									&& appendCharToPrevious(chapter, frs, BookReaderView.emphasisType)) {
								trim = 1;
								if (doubleEmphasis && ow.length() >= 2) {
									char sec = ow.charAt(1);
									if (BookReaderView.emphasisChars.contains(sec)
											&& appendCharToPrevious(chapter, sec, BookReaderView.emphasisType2)) {
										trim = 2;
									}
								}
								ow = lineText.substring(fi + trim);
							}
						}

						if (ow.length() != 0) {
							if (curIndent > 0)
								ow = curIndentStr + ow;
							layoutSegment(pageLine, ow, curIndent, aliens, fi, ow.length() + fi + trim - curIndent, trim);
							break;
						}

						//行末の特殊ケース.
						layoutSegment(pageLine, "\u3000", curIndent, aliens, fi, fi + trim - curIndent, trim);
						//ルビが無ければ掻き消すことでキャンセル.
						if (pageLine.annotations == null || pageLine.annotations.isEmpty()) {
							chapter.removeLastLine();
							if (chapter.lines.size() == 0) {
								reader.pages.remove(reader.pages.size() - 1);
								lastPage--;
								chapter = null;
							}
						}
						break;
					}
				}
			}
			catch (FileNotFoundException e) {
				DebugLog.logError();
				throw new IllegalStateException(e);
			}
			catch (UnsupportedEncodingException e) {
				DebugLog.logError();
				throw new IllegalStateException(e);
			}
			catch (IOException e) {
				DebugLog.logError();
				throw new IllegalStateException(e);
			} finally {
				DialogUtil.closeQuietly(bufferedReader);
				DialogUtil.closeQuietly(inputStream);
				ZipArchive.closeQuietly(zipArchive);
			}
		}
		return reader;
	}//end of function loadPages

	private static String detectCharset(InputStream inputStream)
			throws IOException {
		byte buffer[] = new byte[4096];
		UniversalDetector detector = new UniversalDetector(null);

		int nread;
		// Reads until the end of the stream or until the detector is done. The stream is left
		// consumed.
		while ((nread = inputStream.read(buffer)) > 0 && !detector.isDone()) {
			detector.handleData(buffer, 0, nread);
		}
		detector.dataEnd();

		String encoding = detector.getDetectedCharset();
		String msg = "detect is " + encoding;
		DebugLog.log();
		// Shift_JIS and an undetected charset are both read as MS932.
		if (encoding == null || Constants.CHARSET_SHIFT_JIS.equals(encoding))
			encoding = "MS932";
		detector.reset();
		return encoding;
	}

	/**
	 * レイアウトとルビの割り出し.
	 * Sets the text of the line and places the rubies of positions [j + referReal, fi) by column,
	 * pushing rubies that overflow the page to position fi.
	 */
	private void layoutSegment(PageLine pageLine, String text, int indent,
			HashMap<Integer, String> alienStr, int j, int fi, int referReal) {
		// Rubies are keyed by column: indent grows by one per source position. With wrapText, a
		// reading that would pass pageRight keeps the part that fits. The rest is put in front of
		// any reading already at position fi. sLeft is only set in that overflow branch, so
		// keepInBounds only holds later rubies to the right of an overflowed one.
		pageLine.text = text;
		if (alienStr == null)
			return;

		float sLeft = 0.0F;
		for (int i = j + referReal; i < fi; i++) {
			String vhearing = alienStr.get(i);
			if (vhearing != null) {
				HashMap props = pageLine.annotations;
				if (props == null) {
					props = new HashMap();
					pageLine.annotations = props;
				}
				if (wrapText) {
					float f = reader.leftMargin + indent * reader.lineSpacing + reader.charWidth + reader.topMargin;
					if (f < sLeft && reader.alignRuby)
						f = sLeft;
					int len = vhearing.length();
					if (reader.charWidth * len + f > reader.layoutWidth) {
						//描画しきれないなら次へ押す.
						StringBuilder ruby2 = new StringBuilder();
						StringBuilder alien2 = new StringBuilder();
						for (int v = 0; v < len; v++) {
							sLeft = f + reader.charWidth * v;
							if (sLeft < reader.layoutWidth)
								ruby2.append(vhearing.charAt(v));
							else
								alien2.append(vhearing.charAt(v));
						}
						props.put(indent, ruby2.toString());

						//入りきらない分を次行に積む.
						String v2 = alienStr.get(fi);
						alienStr.put(fi, v2 != null ? alien2.toString() + v2 : alien2.toString());
					} else {
						props.put(indent, vhearing);
					}
				} else
					props.put(indent, vhearing);
			}
			indent++;
		}
	}

	/**
	 * Hangs frs onto the line before the current one and sets its attr. The current line is
	 * already added, so on the same page that is index size-2. On a page's first line it is the
	 * last line of the previous page. This is refused when there is no previous page, when that
	 * page is an image page, or when the previous line is null or only full-width spaces.
	 */
	private boolean appendCharToPrevious(ChapterEntry2 chapter, char frs,
			byte emphasisType2) {
		PageLine prevLine;
		String lineStr;
		boolean append = true;
		final ArrayList incomes2;

		//行の先頭が禁則処理されたことを想定した行補正.
		if (chapter.lines.size() != 1) {
			prevLine = (PageLine)chapter.lines.get(chapter.lines.size() - 2);
			lineStr = prevLine.text;
			if (lineStr == null || lineStr.replaceAll("\u3000", "").length() == 0) {
				append = false;
			} else {
				lineStr += frs;
				prevLine.text = lineStr;
				prevLine.state = emphasisType2;
			}
			return append;
		} else {
			if (reader.pages.size() == 1)
				return false;
			ChapterEntry2 pre = (ChapterEntry2)reader.pages.get(reader.pages.size() - 2);
			if (pre.hasPath()) {
				return false;
			}
			incomes2 = pre.lines;
			if (incomes2.size() > 0) {
				prevLine = (PageLine)incomes2.get(incomes2.size() - 1);
				lineStr = prevLine.text;
				if (lineStr == null || lineStr.replaceAll("\u3000", "").length() == 0) {
					append = false;
				} else {
					lineStr += frs;
					prevLine.text = lineStr;
					prevLine.state = emphasisType2;
				}
			} else
				append = false;
			return append;
		}
	}

}//end of task class

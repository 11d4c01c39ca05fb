/*
 * Loads a book in the background and splits its Aozora-annotated text into BookPage pages of
 * PageLine lines on the owning BookReaderView. The text comes from a plain file or from a zip
 * entry, decoded with a detected or preset charset. loadPages handles page breaks, image pages,
 * indents, alignment, bold and headings for each source line. It then strips 《》 rubies, and wraps
 * the line to the page size using line-start and line-end kinsoku (appendCharToPrevious) and ruby
 * placement (layoutSegment). Drawing starts through a DrawPageRunnable once enough pages around
 * the bookmark exist, or else in onPostExecute. Cancelling finishes the activity with
 * RESULT_CANCELED.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.AozoraTextUtils;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.GaijiResolver;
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
	/**
	 * Taken from the reader in the constructor. onCancelled casts it to Activity, so the reader
	 * must live in an Activity; it is nulled on cancel.
	 */
	Context context;
	/**
	 * Shown in onPreExecute and reassigned from DialogUtil.dismissProgressDialog when the task
	 * cancels or finishes.
	 */
	ProgressDialog progressDialog;
	BookReaderView reader;
	/**
	 * Copied from the reader at the start of loadPages and read by layoutSegment on the background
	 * thread to decide whether rubies that run past the layout width are split.
	 */
	boolean wrapText = true;

	/**
	 * Builds the progress dialog up front and registers a CancelTaskListener on it that is given
	 * this task.
	 */
	public PageLoadTask(BookReaderView reader) {
		this.reader = reader;
		context = reader.getContext();
		progressDialog = new ProgressDialog(context);
		progressDialog.setOnCancelListener(new CancelTaskListener(this));
	}

	@Override
	protected final void onPreExecute() {
		// The loading message is replaced by line counts through onProgressUpdate as loadPages
		// advances.
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(context.getText(R.string.progress_message));
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(String... values) {
		// loadPages publishes one string per call, so only the first value is read.
		progressDialog.setMessage(values[0]);
	}

	@Override
	protected final void onCancelled() {
		// Flushes the log, dismisses the dialog and closes the activity with RESULT_CANCELED.
		// Nulling reader and context leaves the task no references to them, and onPostExecute
		// checks isCancelled before touching the reader.
		DebugLog.flush();
		super.onCancelled();
		progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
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
		// The params are ignored; loadPages returns the reader, or throws IllegalStateException on
		// file or read errors.
		return loadPages();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// If the loading loop already posted a DrawPageRunnable, layoutStarted is true and this
		// only marks pagesLoaded. For a book too short to reach the draw threshold, the first draw
		// happens here.
		DebugLog.flush();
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
		// These two reader values are used as lines per page and as characters per line throughout
		// the wrapping code below.
		int linesPerPage = reader.linesPerColumn;
		int charsPerLine = reader.columnsPerPage;
		int lastPage = 0;
		// With no bookmark, drawing starts once more than this many pages exist; for pageIndex 0
		// that is when the eleventh page is added.
		final int defaultDrawUntilPage = reader.pageIndex + 10;

		// The options are copied once so every line of one load uses the same settings.
		final boolean parseStyles = reader.parseStyles;
		final boolean kinsokuEnabled = reader.kinsokuEnabled;
		final boolean kinsokuHangTwo = reader.kinsokuHangTwo;
		final boolean convertBouten = reader.convertBouten;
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
		// shioriIndex is the bookmarked source line and shioriPos the character offset in it; a
		// negative shioriIndex means there is no bookmark. These flags track whether the
		// bookmarked page was found and whether early drawing has begun.
		boolean shioriPageFound = false;
		boolean drawStarted = false;
		int drawUntilPage = 0;
		boolean skiping = false;
		boolean indentOnce = false;
		int minShioriIndex = shioriIndex - 50;
		{
			//display progress bar
			publishProgress(context.getText(R.string.progress_message).toString());

			// The archive, stream and reader are closed in the finally block whatever the outcome.
			ZipArchive zipArchive = null;
			InputStream inputStream = null;
			BufferedReader bufferedReader = null;
			BookPage chapter = null;
			// This layout state carries over from one source line to the next until a marker
			// changes it.
			boolean centerPage = false;
			int indentLevel = 0;
			int indentNext = 0;
			String indentStr = "";
			String indentFoldedStr = "";
			boolean bold = false;
			try {
				// A bookFile takes precedence; otherwise the text is read from archiveEntry inside
				// the zip at archivePath.
				if (reader.bookFile != null) {
					//直接ファイルを読み込むバージョン
					inputStream = new FileInputStream(reader.bookFile.getAbsolutePath());
					//detect encoding if charset is null
					if (BookReaderView.charset == null) {
						// Detection consumes bytes from the stream, so it is closed and opened
						// again before the text is read. A charset already set on BookReaderView
						// is used as is, with no detection.
						BookReaderView.charset = detectCharset(inputStream);
						DialogUtil.closeQuietly(inputStream);//unread
						//re-open
						inputStream = new FileInputStream(reader.bookFile.getAbsolutePath());
					}
					//判別した文字コードでファイルを読み込む
					try {
						bufferedReader = new BufferedReader(new InputStreamReader(inputStream, BookReaderView.charset), 2000);
					} catch (UnsupportedEncodingException e2) {
						//もし文字が判別できなければMS932で強引に読み込む
						BookReaderView.charset = "MS932";
						// No reader wraps the stream yet, so closing the stream and opening a new
						// one is enough before retrying with MS932.
						DialogUtil.closeQuietly(inputStream);//unread
						inputStream = new FileInputStream(reader.bookFile.getAbsolutePath());
						bufferedReader = new BufferedReader(new InputStreamReader(inputStream, BookReaderView.charset), 2000);
					}
				} else {
					//zipから読み込むバージョン
					ArchiveEntry entry;
					// A missing entry is logged and turned into an IllegalStateException; the
					// finally block still closes the archive.
					zipArchive = new ZipArchive(reader.archivePath, "MS932");
					entry = zipArchive.getEntry(reader.archiveEntry);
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
				// Starts at -1 so the first line is 0. Every raw line is counted, including
				// skipped ones, so the count matches the bookmark's textLine numbering.
				int lineIndex = -1;
				while ((lineText = bufferedReader.readLine()) != null) {
					// Cancellation is checked once per source line; the break leads straight to
					// the finally block.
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
					if (!drawStarted && (shioriIndex < 0 && lastPage > defaultDrawUntilPage
							|| shioriIndex >= 0 && shioriPageFound && lastPage > drawUntilPage)) {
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

					// A page break closes the current page. On a centered page, empty lines are
					// removed and blank lines are inserted at the top: with linesPerColumn 20 and
					// 4 lines left, 8 are added. Setting chapter to null makes the next text line
					// start a new page.
					if (lineText.contains("\uff3b\uff03\u6539\u30da\u30fc\u30b8\uff3d") //"［＃改ページ］"
							|| lineText.contains("\uff3b\uff03\u6539\u9801\uff3d") //"［＃改頁］"
							|| lineText.contains("\uff3b\uff03\u6539\u4e01\uff3d")) //"［＃改丁］"
					{
						if (chapter != null) {
							if (chapter.centered) {
								//左右中央のページは空行を除いて上下中央に寄せる
								ArrayList lines = chapter.lines;
								Iterator iterator = lines.iterator();
								while (iterator.hasNext()) {
									PageLine line = (PageLine)iterator.next();
									if (line.text == null || line.text.length() == 0) {
										iterator.remove();
									}
								}
								// When the page has more lines than linesPerColumn, pad is
								// negative and nothing is inserted.
								int pad = (reader.linesPerColumn - lines.size()) / 2;
								PageLine blank = new PageLine();
								blank.text = " ";
								for (int i = 0; i < pad; i++) {
									lines.add(0, blank);
								}
							}
							centerPage = false;
							chapter = null;
						}
						continue;
					} else if (lineText.startsWith("\uff3b\uff03\u30da\u30fc\u30b8\u306e\u5de6\u53f3\u4e2d\u592e\uff3d")) { //"［＃ページの左右中央］"
						// Pages created from here on are marked centered until a page break ends
						// the current page.
						centerPage = true;
						//改ページを維持するためchapterもnullにしておく.
						chapter = null;
						continue;
					}

					// Each nonempty line is tried until a title is set; a result starting with ［
					// or < is not used, and the next line is tried. Longer titles are cut to 50
					// characters.
					if (reader.bookTitle == null && lineText.length() > 0) {
						String bookTitle = AozoraTextUtils.extractTitle(lineText);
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
						// This check comes after page breaks and title extraction, so those still
						// take effect on skipped lines.
						continue;
					}

					//Does this line refer to IMAGE?
					if (lineText.startsWith("<")) {
						String trimmed = lineText.trim();
						String lower = trimmed.toLowerCase();
						if (lower.startsWith("<img") && lower.endsWith(">")) {
							String path = null;
							int s = lower.indexOf("src");
							if (s > 0) {
								s = lower.indexOf("\"", s);
								if (s >= 0) {
									s++;
									int e = lower.indexOf("\"", s);
									// With no closing quote, the path ends at the first /> or >
									// after it.
									if (e < 0) {
										e = lower.indexOf("/>", s);
										if (e < 0)
											e = lower.indexOf(">", s);
									}
									if (e > 0) {
										path = trimmed.substring(s, e).trim();
										BookPage page = new BookPage(path, lineIndex, 0);
										// An image on the bookmarked line makes this image page
										// the current page.
										if (shioriIndex >= 0 && !drawStarted && !shioriPageFound && lineIndex == shioriIndex) {
											drawUntilPage = lastPage + 10;
											reader.pageIndex = lastPage;
											shioriPageFound = true;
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
						String trimmed = lineText.trim();
						if (trimmed.startsWith("\uff3b\uff03") && trimmed.endsWith("\u5165\u308b\uff3d")
								&& trimmed.indexOf("\uff08") > 0) {
							int s = trimmed.indexOf("\uff08");
							if (s >= 0) {
								s++;
								int e = trimmed.indexOf("\uff09", s);
								if (e > 0) {
									String[] names = trimmed.substring(s, e).split("\u3001");
									BookPage page = new BookPage(names[0], lineIndex, 0);
									if (shioriIndex >= 0 && !drawStarted && !shioriPageFound && lineIndex == shioriIndex) {
										drawUntilPage = lastPage + 10;
										reader.pageIndex = lastPage;
										shioriPageFound = true;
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
						// Both forms in the comments below become image pages. The name lies
						// between the parentheses in the first form, and between the first space
						// and the closing bracket in the second.
						String trimmed = lineText.trim();
						//［＃挿絵（ファイル名）...］
						if (trimmed.startsWith("\uff3b\uff03\u633f\u7d75\uff08") && trimmed.endsWith("\uff3d")) {
							if (trimmed.indexOf("\uff08") > 0) {
								int s = trimmed.indexOf("\uff08");
								if (s >= 0) {
									s++;
									int e = trimmed.indexOf("\uff09", s);
									if (e > 0) {
										String fileName = trimmed.substring(s, e);
										BookPage page = new BookPage(fileName, lineIndex, 0);
										if (shioriIndex >= 0 && !drawStarted && !shioriPageFound && lineIndex == shioriIndex) {
											drawUntilPage = lastPage + 10;
											reader.pageIndex = lastPage;
											shioriPageFound = true;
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
						else if (trimmed.startsWith("\u203b\uff3b\uff03\u633f\u7d75\u753b\u50cf") && trimmed.endsWith("\uff3d")
								&& trimmed.indexOf(" ") > 0) {
							int s = trimmed.indexOf(" ");
							if (s >= 0) {
								s++;
								int e = trimmed.indexOf("\uff3d", s);
								if (e > 0) {
									String fileName = trimmed.substring(s, e);
									BookPage page = new BookPage(fileName, lineIndex, 0);
									if (shioriIndex >= 0 && !drawStarted && !shioriPageFound && lineIndex == shioriIndex) {
										drawUntilPage = lastPage + 10;
										reader.pageIndex = lastPage;
										shioriPageFound = true;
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
						// The start marker sets the indent for the following lines; the number
						// sits between the six-character prefix and the closing part of the
						// marker. A level of at least charsPerLine or a parse failure gives no
						// indent. A parsed 3 with charsPerLine 20 gives three full-width spaces.
						indentStr = "";
						indentFoldedStr = "";
						if (lineText.startsWith("\uff3b\uff03\u3053\u3053\u304b\u3089\u6539\u884c\u5929\u4ed8\u304d")) { //"［＃ここから改行天付き"
							indentLevel = 0;
							indentStr = "";
						} else {
							String levelText = lineText.substring(6, lineText.indexOf("\u5b57\u4e0b\u3052"));
							try {
								indentLevel = AozoraTextUtils.parseKanjiNumber(levelText);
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

						// An optional fold part, whose number follows the six-character 、折り返して,
						// sets indentNext for wrapped lines from the second on. Without it,
						// wrapped lines keep the first-line indent.
						int startFold = lineText.indexOf("\u3001\u6298\u308a\u8fd4\u3057\u3066"); //"、折り返して"
						if (startFold > 0) {
							if (lineText.contains("\u3001\u6298\u308a\u8fd4\u3057\u3066")) {
								//折り返して\\d字下げ]
								String foldLevelText = lineText.substring(startFold + 6, lineText.indexOf("\u5b57\u4e0b\u3052",
										startFold + 6));
								try {
									indentNext = AozoraTextUtils.parseKanjiNumber(foldLevelText);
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
						// All four indent values are cleared, so later lines start at column 0
						// with no fold indent.
						indentLevel = 0;
						indentStr = "";
						indentNext = 0;
						indentFoldedStr = "";
						continue;
					} else if (parseStyles && lineText.startsWith("\uff3b\uff03") && lineText.contains("\u5b57\u4e0b\u3052\uff3d")) {
						//この行だけの字下げ
						indentStr = "";
						// A one-line indent: the marker is removed from the text and the line is
						// laid out with indentLevel equal to indentNext, so wrapped parts keep the
						// same indent. indentOnce clears it at the next line.
						String levelText = lineText.substring(2, lineText.indexOf("\u5b57\u4e0b\u3052\uff3d"));
						indentLevel = 0;
						try {
							indentNext = AozoraTextUtils.parseKanjiNumber(levelText);
							if (indentNext < charsPerLine) {
								indentOnce = true;
								for (int i = 0; i < indentNext; i++) {
									indentStr += "\u3000";
								}
								lineText = lineText.replace("\uff3b\uff03" + levelText + "\u5b57\u4e0b\u3052\uff3d", "");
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
							float space = charsPerLine - indentLevel - (lineText.length() - 7);
							int lead = (int)(space / 2.0F + 0.5F);
							if (lead >= 0) {
								StringBuilder builder = new StringBuilder();
								for (int i = 0; i < lead; i++) {
									builder.append("\u3000");
								}
								lineText = builder.append(lineText.substring(7)).toString();
							}
						}
					} else if (lineText.equals("\uff3b\uff03\u3053\u3053\u304b\u3089\u592a\u5b57\uff3d") //"［＃ここから太字］"
							|| lineText.equals("\uff3b\uff03\u3053\u3053\u304b\u3089\u30b4\u30b7\u30c3\u30af\u4f53\uff3d")) { //"［＃ここからゴシック体］"
						// Every PageLine laid out until an end marker is a BoldPageLine.
						bold = true;
						continue;
					} else if (lineText.equals("\uff3b\uff03\u3053\u3053\u307e\u3067\u592a\u5b57\uff3d")
							|| lineText.equals("\uff3b\uff03\u3053\u3053\u3067\u592a\u5b57\u7d42\u308f\u308a\uff3d")
							|| lineText.equals("\uff3b\uff03\u3053\u3053\u307e\u3067\u30b4\u30b7\u30c3\u30af\u4f53\uff3d")
							|| lineText.equals("\uff3b\uff03\u3053\u3053\u3067\u30b4\u30b7\u30c3\u30af\u4f53\u7d42\u308f\u308a\uff3d")) {
						// Any of these end markers turns bold off, and the marker line itself
						// yields no text.
						bold = false;
						continue;
					} else if (lineText.startsWith("\uff3b\uff03\u5730\u4ed8\u304d\uff3d")) { //"［＃地付き］"
						// Pads so the text ends at the last column, and 6 is the marker's length.
						// With 20 columns, indent 2 and 5 characters of text, off is 13. Text that
						// does not fit is left unchanged, marker included.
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
						int raiseMark = lineText.indexOf("\u5b57\u4e0a\u3052\uff3d"); //"字上げ］"
						if (raiseMark > 0) {
							// markLength is the marker length: 5, the number text, then 4. For example, 20
							// columns and 2 characters with 二字上げ give 16 spaces, the text and 2
							// spaces. Text that does not fit loses only the marker. A parse
							// failure leaves the line unchanged.
							String raiseText = lineText.substring(5, raiseMark);
							int markLength = raiseText.length() + 5 + 4;
							try {
								int raise = AozoraTextUtils.parseKanjiNumber(raiseText);
								int off = charsPerLine - indentLevel - (lineText.length() - markLength);
								if (off >= 0) {
									StringBuilder builder = new StringBuilder();
									int lead = off - raise;
									if (lead > 0) {
										for (int i = 0; i < lead; i++) {
											builder.append("\u3000");
										}
									}
									builder.append(lineText.substring(markLength));
									for (int i = 0; i < raise; i++) {
										builder.append("\u3000");
									}
									lineText = builder.toString();
								} else {
									lineText = lineText.substring(markLength);
								}
							} catch (Exception e) {
							}
						}
					}

					if (replaceGaijiFlag) {
						if (replaceExclamations) {
							// With replaceExclamations, both !? sequences become a single
							// character before GaijiResolver runs.
							lineText = lineText.replaceAll("!\\?", "\u2049").replaceAll("\uff01\uff1f", "\u2049");
						}
						lineText = GaijiResolver.replaceGaiji(lineText);
					}

					if (convertBouten) {
						// Runs before the 《 scan below, so any 《》 in its result are parsed as
						// rubies.
						lineText = AozoraTextUtils.boutenToRuby(lineText);
					}

					// Three heading forms set title. A line ending in a 見出し］ note takes the text
					// after its first three characters up to the last 」 and cuts the marker off. A
					// 見出し終わり］ line picks the start and end markers from the character before that
					// word. Any other line goes to splitHeading. A failure is swallowed, leaving
					// title null.
					String title = null;
					try {
						if (lineText.endsWith("\u898b\u51fa\u3057\uff3d")) { //"見出し］"
							int tp = lineText.lastIndexOf("\uff3b\uff03\u300c");
							if (tp >= 0) {
								title = lineText.substring(tp + 3, lineText.lastIndexOf("\u300d"));
								lineText = lineText.substring(0, tp);
							}
						} else if (lineText.endsWith("\u898b\u51fa\u3057\u7d42\u308f\u308a\uff3d")) { //"見出し終わり］"
							int endMark = lineText.lastIndexOf("\u898b\u51fa\u3057\u7d42\u308f\u308a\uff3d");
							String pre = lineText.substring(endMark - 1, endMark);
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
							String[] heading = AozoraTextUtils.splitHeading(lineText);
							if (heading != null) {
								lineText = heading[0];
								title = heading[1];
							}
						}
					} catch (Exception e) {
					}

					if (stripNotes) {
						// Drops every note of the form ［＃...］, with or without a leading ※.
						lineText = lineText.replaceAll("\u203b?\uff3b\uff03[^\uff3d]*\uff3d", "");
					}

					// Characters left for text on the first output line once the indent is taken
					// off.
					int lineWidth = charsPerLine - indentLevel;
					HashMap<Integer, String> readings = null;
					// Rubies are keyed by their base's index in the stripped text; removedChars
					// counts the ｜ and 《reading》 characters taken out. For あ｜漢字《かんじ》 the ruby かんじ
					// is keyed at 1 with base 漢字, and the text becomes あ漢字. Spaces in readings are
					// removed.
					if (lineText.indexOf('\u300a') >= 0) {
						//ルビ《》を本文から取り除き、位置ごとに保持する
						HashMap<Integer, RubyEntry> rubies = new HashMap<>();
						readings = new HashMap<>();
						int fLen = lineText.length();
						StringBuilder builder = new StringBuilder();
						StringBuilder reading = new StringBuilder();
						StringBuilder base = new StringBuilder();
						int rubyStart = 0;
						int baseIndex = 0;
						int removedChars = 0;
						boolean onRuby = false;
						boolean explicitBase = false;
						Character.UnicodeBlock lastBlock = null;
						for (int fi = 0; fi < fLen; fi++) {
							char fCh = lineText.charAt(fi);
							if (onRuby) {
								if ('\u300b' == fCh) {
									String readingText = reading.toString();
									// An empty 《》 is put back as literal text and no ruby is made.
									if (readingText.length() == 0) {
										onRuby = false;
										//空文字ケース
										builder.append('\u300a');
										builder.append(reading.toString());
										builder.append(fCh);
										explicitBase = false;
									} else {
										// The reading plus its two brackets are removed from the
										// text. A second 《》 on the same base index appends to the
										// first reading.
										removedChars += readingText.length() + 2;
										RubyEntry rubyEntry = rubies.get(baseIndex);
										String trimmedReading = readingText.replace("\u3000", "").replace(" ", "");
										if (rubyEntry != null) {
											rubyEntry.reading = rubyEntry.reading + trimmedReading;
											rubyEntry.baseText = base.toString();
										} else {
											rubyEntry = new RubyEntry();
											rubyEntry.lineIndex = lineIndex;
											rubyEntry.reading = trimmedReading;
											rubyEntry.baseText = base.toString();
											rubies.put(baseIndex, rubyEntry);
										}
										explicitBase = false;
										onRuby = false;
									}
								} else if (fi - rubyStart > 25) {
									//キャンセルし、すべてのルビキャッシュを本文へ積む.
									onRuby = false;
									builder.append('\u300a');
									builder.append(reading.toString());
									builder.append(fCh);
									explicitBase = false;
								} else {
									reading.append(fCh);
								}
							} else if ('\u300a' == fCh) {
								reading = new StringBuilder();
								rubyStart = fi;
								onRuby = true;
							} else if ('\uff5c' == fCh) {
								//｜で親文字の始まりを明示
								base = new StringBuilder();
								explicitBase = true;
								baseIndex = fi - removedChars;
								removedChars++;
							} else {
								//文字種の変わり目を親文字の始まりとみなす
								if (explicitBase == false) {
									Character.UnicodeBlock b = AozoraTextUtils.blockOf(fCh);
									if (lastBlock != b) {
										baseIndex = fi - removedChars;
										base = new StringBuilder();
									}
									lastBlock = b;
									base.append(fCh);
								} else {
									base.append(fCh);
								}
								builder.append(fCh);
							}
						}
						lineText = builder.toString();

						// Rubies at consecutive indices are merged into the first, unless its
						// reading is in ignoredWords. For example, keys 3 and 4 become one ruby at
						// 3. The loop runs over a TreeSet copy because merged keys are removed
						// from rubies. Removed keys then yield null and are skipped.
						if (mergeRuby) {
							//二重印刷を防ぐため、隣り合うケースでマージする.
							Set<Integer> keys = rubies.keySet();
							for (Integer id : new TreeSet<>(keys)) {
								RubyEntry rubyEntry = rubies.get(id);
								if (rubyEntry != null && !BookReaderView.ignoredWords.contains(rubyEntry.reading)) {
									int tid = id.intValue() + 1;
									while (true) {
										RubyEntry nextEntry = rubies.get(tid);
										if (nextEntry == null)
											break;
										RubyEntry merged = rubies.get(id);
										merged.reading = merged.reading + nextEntry.reading;
										merged.baseText = merged.baseText + nextEntry.baseText;
										rubies.remove(Integer.valueOf(tid));
										tid++;
									}
								}
							}
						}

						// Turns the rubies into index-to-reading pairs for layoutSegment. This
						// empties rubies and, when collectRuby is set, adds rubies not in
						// ignoredWords to reader.rubyTargets.
						LinkedHashSet targets = reader.rubyTargets;
						Iterator<Map.Entry<Integer, RubyEntry>> iterator = rubies.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<Integer, RubyEntry> indexed = iterator.next();
							RubyEntry rubyEntry = indexed.getValue();
							readings.put(indexed.getKey(), rubyEntry.reading);
							if (collectRuby && !BookReaderView.ignoredWords.contains(rubyEntry.reading))
								targets.add(rubyEntry);

							iterator.remove();
						}
					}

					// Each pass emits one PageLine. A new page is started whenever lineCount is a
					// multiple of linesPerPage, including when chapter is null. limit is the end
					// index of the current segment. With 20 columns, no indent and 45 characters,
					// the segments are 0 to 20, 20 to 40 and 40 to 45.
					int limit = lineWidth;
					int len = lineText.length();
					//push and forward page
					int lineCount = chapter == null ? 0 : chapter.lines.size();
					int curIndent = indentLevel;
					int fi = 0;
					String curIndentStr = indentStr;
					while (true) {
						if (lineCount % linesPerPage == 0) {
							chapter = new BookPage(lineIndex, fi);
							chapter.centered = centerPage;

							//Look for SIORI.
							if (shioriIndex >= 0 && shioriPageFound == false && drawStarted == false) {
								// On the bookmarked line, a page starting exactly at shioriPos is
								// current; a page starting past it means the previous page holds
								// the position. For position 25 and a page starting at 40,
								// pageIndex becomes lastPage - 1. Once the bookmarked line is
								// passed unmatched, the previous page is used.
								if (lineIndex == shioriIndex) {
									if (shioriPos == fi) {
										drawUntilPage = lastPage + 10;
										//set current page
										reader.pageIndex = lastPage;
										shioriPageFound = true;
										DebugLog.log();
									} else if (shioriPos < fi) {
										drawUntilPage = lastPage + 9;
										//set current page
										reader.pageIndex = lastPage - 1;
										shioriPageFound = true;
										DebugLog.log();
									}
								} else if (lineIndex > shioriIndex) {
									//マッチ対象がもう無い.
									drawUntilPage = lastPage + 9;
									//set current page
									reader.pageIndex = lastPage - 1;
									shioriPageFound = true;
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
						// The heading is recorded once per source line, against the page that
						// holds its first output line.
						if (title != null && collectChapters) {
							int tp = lastPage > 0 ? lastPage - 1 : 0;
							reader.chapterTitles.add(title);
							reader.chapterPages.add(Integer.valueOf(tp));
							title = null;
						}

						// The line is added before its text is set; appendCharToPrevious relies on
						// this when it reads the line before the last.
						chapter.lines.add(pageLine);

						//number of leading chars moved to the previous line (or -1 when the last char is pushed out)
						int trim = 0;
						// if length is exceeded, create more than 1 line
						if (len > limit) {
							String segment = lineText.substring(fi, limit);
							// Line-start kinsoku: a first character in noLineStartChars that can
							// hang on the previous line is skipped, and with kinsokuHangTwo a
							// second one as well. The segment then shifts right by trim.
							if (kinsokuEnabled) {
								char first = segment.charAt(0);
								if (BookReaderView.noLineStartChars.contains(first)
										&& appendCharToPrevious(chapter, first, BookReaderView.hangOne)) {
									trim = 1;
									if (kinsokuHangTwo && segment.length() >= 2) {
										char second = segment.charAt(1);
										if (BookReaderView.noLineStartChars.contains(second)
												&& appendCharToPrevious(chapter, second, BookReaderView.hangTwo)) {
											trim = 2;
										}
									}
									// After hanging, the rest may fit on this line and finish the
									// source line. If nothing is left, a full-width space line is
									// kept only to carry rubies. Without rubies it is removed,
									// along with its page if that page is left empty.
									if (len <= limit + trim) {
										String rest = lineText.substring(fi + trim);
										if (rest.length() == 0) {
											layoutSegment(pageLine, "\u3000", curIndent, readings, fi, fi + trim - curIndent, trim);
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
											rest = curIndentStr + rest;
										layoutSegment(pageLine, rest, curIndent, readings, fi, rest.length() + fi + trim - curIndent, trim);
										break;
									}
									segment = lineText.substring(fi + trim, limit + trim);
								}

								//push a trailing mark out to the next line
								char last = segment.charAt(segment.length() - 1);
								if (BookReaderView.noLineEndChars.contains(last)) {
									int start = fi + trim;
									trim--;
									segment = lineText.substring(start, limit + trim);
									pageLine.state = BookReaderView.pushOne;
								}
							}
							// Both the start of the next segment and limit move by lineWidth plus
							// trim; with fi 0, width 20 and trim 1, the next segment runs from 21
							// to 41.
							int next = fi + (lineWidth + trim);
							limit += lineWidth + trim;
							if (curIndent > 0)
								segment = curIndentStr + segment;
							// The skip passed equals the number of leading characters hung on the
							// previous line, so their rubies are not placed on this line.
							layoutSegment(pageLine, segment, curIndent, readings, fi, next, pageLine.state == BookReaderView.pushOne ? trim + 1 : trim);
							lineCount++;

							//switch to the folded indent from the second line
							if (curIndent != indentNext) {
								// From the second output line on, the fold indent applies, and
								// limit shifts by the width difference. With indentLevel 2,
								// indentNext 0 and 20 columns, the segments are 0 to 18 and then
								// 18 to 38.
								curIndentStr = indentFoldedStr;
								curIndent = indentNext;
								limit = indentLevel - indentNext + limit;
								fi = next;
								lineWidth = charsPerLine - indentNext;
								continue;
							}
							fi = next;
							continue;
						}

						String segment = lineText.substring(fi);
						// A blank source line becomes one empty PageLine.
						if (segment.length() <= 0) {
							pageLine.text = segment;
							break;
						}
						if (kinsokuEnabled) {
							char first = segment.charAt(0);
							if (BookReaderView.noLineStartChars.contains(first)
									&& appendCharToPrevious(chapter, first, BookReaderView.hangOne)) {
								trim = 1;
								if (kinsokuHangTwo && segment.length() >= 2) {
									char second = segment.charAt(1);
									if (BookReaderView.noLineStartChars.contains(second)
											&& appendCharToPrevious(chapter, second, BookReaderView.hangTwo)) {
										trim = 2;
									}
								}
								segment = lineText.substring(fi + trim);
							}
						}

						if (segment.length() != 0) {
							if (curIndent > 0)
								segment = curIndentStr + segment;
							// end subtracts curIndent because the segment length now includes the
							// indent string.
							layoutSegment(pageLine, segment, curIndent, readings, fi, segment.length() + fi + trim - curIndent, trim);
							break;
						}

						//行末の特殊ケース.
						layoutSegment(pageLine, "\u3000", curIndent, readings, fi, fi + trim - curIndent, trim);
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
				// Read errors become IllegalStateException, which propagates out of doInBackground
				// after the finally block closes everything.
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
		// The reader is returned even when the loop stopped on cancellation.
		return reader;
	}//end of function loadPages

	private static String detectCharset(InputStream inputStream)
			throws IOException {
		// Reads 4096-byte chunks until end of stream or until the detector is done. A null result
		// or Shift_JIS maps to MS932. The bytes are consumed, so callers open the stream again.
		byte buffer[] = new byte[4096];
		UniversalDetector detector = new UniversalDetector(null);

		int nread;
		while ((nread = inputStream.read(buffer)) > 0 && !detector.isDone()) {
			detector.handleData(buffer, 0, nread);
		}
		detector.dataEnd();

		String encoding = detector.getDetectedCharset();
		DebugLog.log();
		if (encoding == null || Constants.CHARSET_SHIFT_JIS.equals(encoding))
			encoding = "MS932";
		detector.reset();
		return encoding;
	}

	/**
	 * レイアウトとルビの割り出し.
	 * Sets the text of the line and places the rubies of positions [start + skip, end) by column,
	 * pushing rubies that overflow the page to position end.
	 */
	private void layoutSegment(PageLine pageLine, String text, int indent,
			HashMap<Integer, String> readings, int start, int end, int skip) {
		// Rubies are keyed by column: indent grows by one per source position. With wrapText, a
		// reading that would pass pageRight keeps the part that fits. The rest is put in front of
		// any reading already at position end. sLeft is only set in that overflow branch, so
		// keepInBounds only holds later rubies to the right of an overflowed one.
		pageLine.text = text;
		// Without readings, only the text is set.
		if (readings == null)
			return;

		float sLeft = 0.0F;
		for (int i = start + skip; i < end; i++) {
			String reading = readings.get(i);
			if (reading != null) {
				HashMap annotations = pageLine.annotations;
				if (annotations == null) {
					annotations = new HashMap();
					pageLine.annotations = annotations;
				}
				if (wrapText) {
					// The ruby's start position grows with its column. Overflow compares reading
					// length times charWidth with layoutWidth: with charWidth 10, left 280, width
					// 300 and 4 characters, two characters fit and two are pushed to position end.
					float left = reader.leftMargin + indent * reader.lineSpacing + reader.charWidth + reader.topMargin;
					if (left < sLeft && reader.alignRuby)
						left = sLeft;
					int len = reading.length();
					if (reader.charWidth * len + left > reader.layoutWidth) {
						//描画しきれないなら次へ押す.
						StringBuilder fitting = new StringBuilder();
						StringBuilder overflow = new StringBuilder();
						for (int k = 0; k < len; k++) {
							sLeft = left + reader.charWidth * k;
							if (sLeft < reader.layoutWidth)
								fitting.append(reading.charAt(k));
							else
								overflow.append(reading.charAt(k));
						}
						// Annotations are keyed by column, not by source index.
						annotations.put(indent, fitting.toString());

						//入りきらない分を次行に積む.
						String pending = readings.get(end);
						// Overflow is put in front of any reading already waiting at end, so it
						// comes first on the line that starts there.
						readings.put(end, pending != null ? overflow.toString() + pending : overflow.toString());
					} else {
						annotations.put(indent, reading);
					}
				} else
					annotations.put(indent, reading);
			}
			// The column advances for every source position, whether or not it has a reading.
			indent++;
		}
	}

	/**
	 * Hangs ch onto the line before the current one and sets its attr. The current line is
	 * already added, so on the same page that is index size-2. On a page's first line it is the
	 * last line of the previous page. This is refused when there is no previous page, when that
	 * page is an image page, or when the previous line is null or only full-width spaces.
	 */
	private boolean appendCharToPrevious(BookPage chapter, char ch,
			byte state) {
		PageLine prevLine;
		String lineStr;
		boolean append = true;
		final ArrayList prevLines;

		//行の先頭が禁則処理されたことを想定した行補正.
		if (chapter.lines.size() != 1) {
			// The current line is last on this page, so the line before it sits at size - 2.
			prevLine = (PageLine)chapter.lines.get(chapter.lines.size() - 2);
			lineStr = prevLine.text;
			// Only full-width spaces are ignored here, so a line holding ASCII spaces still takes
			// the character.
			if (lineStr == null || lineStr.replaceAll("\u3000", "").length() == 0) {
				append = false;
			} else {
				lineStr += ch;
				prevLine.text = lineStr;
				// The state passed in, hangOne or hangTwo from the callers, marks how many
				// characters hang on that line.
				prevLine.state = state;
			}
			return append;
		} else {
			if (reader.pages.size() == 1)
				return false;
			// The current page is the last in the list, so the page before it sits at size - 2.
			BookPage prevPage = (BookPage)reader.pages.get(reader.pages.size() - 2);
			if (prevPage.hasPath()) {
				return false;
			}
			prevLines = prevPage.lines;
			if (prevLines.size() > 0) {
				prevLine = (PageLine)prevLines.get(prevLines.size() - 1);
				lineStr = prevLine.text;
				if (lineStr == null || lineStr.replaceAll("\u3000", "").length() == 0) {
					append = false;
				} else {
					lineStr += ch;
					prevLine.text = lineStr;
					prevLine.state = state;
				}
			} else
				append = false;
			return append;
		}
	}

}//end of task class

/*
 * Shows one image page at a time from a folder or a ZIP archive and turns pages by key, tap or
 * swipe. The first onDraw reads preferences, builds the gesture detector and the paging
 * animations, and starts a FileLoadTask with this view. Later draws decode pageList at
 * currentPage, from disk or from archive, either scaled to the view through a computed sample size
 * (fit mode) or at full size, and always align it to the right edge. Page turns and double taps
 * update currentPage, fitToWidth, zoomLevel and the scroll offsets, then invalidate to redraw. The
 * position is saved to ReadingPrefs by savePosition and release, and to the shiori content
 * provider by saveShiori.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.activity.PagingConfirmActivity;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ArchiveEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class PageView extends View implements
		GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, PageController {
	
	/**
	 * Size of the page as drawn after scaling; onScroll uses it as the scroll bounds.
	 */
	float bitmapWidth;
	float bitmapHeight;
	/**
	 * Running scroll offset kept in step with scrollBy; onScroll keeps scrollX between 0 and
	 * bitmapWidth - viewWidth, whichever sign that difference has.
	 */
	float scrollX;
	float scrollY;
	private GestureDetector gestureDetector;
	boolean tapEnabled = false;
	private Paint paint;
	boolean saveShioriOnBack = false;
	int viewWidth;
	int viewHeight;
	float gestureOffset = 0.0f;
	float pendingOffset = 0.0f;
	/**
	 * Set on every onDown and cleared when onScroll turns a swipe into a tap, so one gesture turns
	 * at most one page.
	 */
	boolean tapPending = true;
	private TranslateAnimation backwardAnimation;
	private TranslateAnimation forwardAnimation;
	boolean fitToWidth = true;
	Bitmap currentBitmap = null;
	/**
	 * Set from the zoom seek bar in the range 0 to 20; the draw scale is 1 + zoomLevel * 0.05, so
	 * level 20 gives 2.0.
	 */
	int zoomLevel = 0;
	int nextKeyCode;
	File file;
	int prevKeyCode;
	int menuKeyCode;
	/**
	 * アーカイブ内の画像ファイル
	 */
	List pageList = new ArrayList();
	private boolean pagingEffect = false;
	private int imageQuality = 2131034176;
	/**
	 * Zero-based, while the index passed in and the saved positions are one-based.
	 */
	int currentPage = 0;
	boolean initialized;
	boolean fillAspect = false;
	/**
	 * 現在開いているZIPファイルのデータ
	 */
	ZipArchive archive = null;
	private FileLoadTask loadTask;
	/**
	 * Selects the tap layout used by onSingleTapConfirmed.
	 */
	int pagingMode;

	public PageView(Context context, File file, int index, boolean fillAspect,
			int windowSize, boolean tapEnabled) {
		this(context, file, index, fillAspect, windowSize, tapEnabled, null);
	}

	public PageView(Context context, File file, int index, boolean fillAspect,
			int windowSize, boolean tapEnabled, ZipArchive archive) {
		super(context);
		this.initialized = false;
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The window assigns no focus in touch mode, so the view takes it to get the paging keys.
		requestFocus();
		this.archive = archive;
		this.tapEnabled = tapEnabled;
		this.file = file;
		// The incoming index is one-based; 0 or a negative index opens the first page.
		this.currentPage = index - 1;
		if (this.currentPage < 0) {
			this.currentPage = 0;
		}
		this.fillAspect = fillAspect;
		// A windowSize of 1 starts in original-size mode instead of fit mode.
		if (windowSize == 1) {
			this.fitToWidth = false;
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		setBackgroundColor(prefs.getInt("bgColor", Color.WHITE));
	}

	public final boolean dispatchKeyEvent(KeyEvent event) {
		boolean stat;
		// Both branches forward the event first; only a back key with saveShioriOnBack set also
		// saves the bookmark, and only on the down action, so the up action does not save twice.
		if ((event.getKeyCode() != KeyEvent.KEYCODE_BACK) || (!this.saveShioriOnBack)) {
			stat = super.dispatchKeyEvent(event);
		} else {
			stat = super.dispatchKeyEvent(event);
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				saveShiori(getContext());
				ToastHelper.makeText(getContext(), "栞保存", Toast.LENGTH_SHORT)
						.show();
			}
		}
		return stat;
	}

	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean stat = true;
		// Preferences default to left for next, right for previous and up for the menu; any other
		// key returns false so it keeps its normal handling.
		if (keyCode == this.nextKeyCode) {
			turnToNextPage();
		} else if (keyCode == this.prevKeyCode) {
			turnToPreviousPage();
		} else if (keyCode == this.menuKeyCode) {
			showPictMenu();
		} else {
			stat = false;
		}
		return stat;
	}

	protected final void onDraw(Canvas canvas) {
		int widthCorrectedScale = 1;
		// Initialize on first draw
		if (!this.initialized) {
			this.gestureDetector = new GestureDetector(getContext(), this);
			this.gestureDetector.setOnDoubleTapListener(this);
			this.gestureDetector.setIsLongpressEnabled(false);
			this.pageList.clear();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			// The view size is read here, so the animations and all later scaling depend on the
			// view being laid out before its first draw.
			this.viewWidth = getWidth();
			this.viewHeight = getHeight();
			this.imageQuality = prefs.getInt("imageQuality",
					2131099744);
			this.saveShioriOnBack = prefs.getBoolean("saveShioriBack", false);
			this.pagingEffect = prefs.getBoolean("pagingEffect", true);
			if (this.pagingEffect) {
				int speed = prefs.getInt("pagingSpeed", 300);
				// The forward animation slides the new page in from the left and the backward one
				// from the right, each over pagingSpeed milliseconds.
				this.forwardAnimation = new TranslateAnimation(
						-this.viewWidth, 0, 0,
						0);
				this.forwardAnimation.setDuration(speed);
				this.forwardAnimation.setInterpolator(new AccelerateInterpolator());
				this.backwardAnimation = new TranslateAnimation(
						this.viewWidth, 0, 0,
						0);
				this.backwardAnimation.setDuration(speed);
				this.backwardAnimation.setInterpolator(new AccelerateInterpolator());
			}
			this.nextKeyCode = prefs.getInt("keyNext", KeyEvent.KEYCODE_DPAD_LEFT);
			this.prevKeyCode = prefs.getInt("keyPrev", KeyEvent.KEYCODE_DPAD_RIGHT);
			this.menuKeyCode = prefs.getInt("keyMenu", KeyEvent.KEYCODE_DPAD_UP);
			this.pagingMode = prefs.getInt("paging", 2131034165);
			this.loadTask = new FileLoadTask(this);
			this.loadTask.execute(new String[0]);
			this.paint = new Paint();
			this.paint.setFilterBitmap(true);
		} else if (this.pageList.size() == 0) {
			ToastHelper.makeText(getContext(), "page not found",
					Toast.LENGTH_LONG).show();
		} else {
			// Clamps an index beyond the end, such as one restored from an older position, to the
			// last page.
			if (this.currentPage >= this.pageList.size()) {
				this.currentPage = this.pageList.size() - 1;
			}
			String path = (String) this.pageList.get(this.currentPage);
			// The previous page's bitmap is recycled before the next one is decoded, so only one
			// decoded page is held at a time.
			if (this.currentBitmap != null) {
				this.currentBitmap.recycle();
			}
			if (this.fitToWidth) {
				DebugLog.verbose();
				if (this.file != null) {
					if (this.archive == null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Fit mode targets the view size times the zoom scale, for example 480 x
						// 800 at zoomLevel 0.
						float zoomScale = (1.0f + (this.zoomLevel * 0.05f));
						int clientWidth = (int) (this.viewWidth * zoomScale);
						int clientHeight = (int) (zoomScale * this.viewHeight);
						// The first pass decodes bounds only. Example: a 1200 x 1600 image gives
						// 1200/480 + 1 = 3 and 1600/800 + 1 = 3, the larger is kept when not
						// filling, and all quality values but 2131034176 subtract one, giving a
						// sample size of 2. A result of 0 is treated as 1 by BitmapFactory.
						if (this.imageQuality != 2131034178) {
							options.inJustDecodeBounds = true;
							options.inDither = true;
							BitmapFactory.decodeFile(path, options);
							widthCorrectedScale = (options.outWidth / clientWidth) + 1;
							int heightCorrectedScale = (options.outHeight / clientHeight) + 1;

							if (!this.fillAspect) {
								widthCorrectedScale = Math.max(widthCorrectedScale, heightCorrectedScale);
							}
							if (this.imageQuality != 2131034176)
								widthCorrectedScale--;
						}

						options.inJustDecodeBounds = false;
						options.inSampleSize = widthCorrectedScale;
						Bitmap bitmap = BitmapFactory.decodeFile(path, options);

						if (bitmap != null) {
							this.bitmapHeight = bitmap.getHeight();
							this.bitmapWidth = bitmap.getWidth();
							// Continuing the example, the 600 x 800 bitmap gets scale 480/600 =
							// 0.8, and min(800/800, 0.8) keeps 0.8 when not filling, so it is
							// drawn at 480 x 640.
							float scale = clientWidth
									/ this.bitmapWidth;
							if (!this.fillAspect) {
								scale = Math.min(clientHeight
										/ this.bitmapHeight, scale);
							}
							Rect srcRect = new Rect(0, 0,
									(int) this.bitmapWidth,
									(int) this.bitmapHeight);
							this.bitmapHeight *= scale;
							this.bitmapWidth *= scale;
							this.currentBitmap = bitmap;
							// Reused as the left edge: viewWidth minus the scaled width aligns the
							// page to the right edge, which is 0 in the example.
							widthCorrectedScale = (int) (this.viewWidth - this.bitmapWidth);
							RectF destRect = new RectF(
									widthCorrectedScale,
									0.0f,
									widthCorrectedScale
											+ this.bitmapWidth, this.bitmapHeight);
							canvas.drawBitmap(this.currentBitmap, srcRect,
									destRect, this.paint);

						}
					} else {
						drawArchivePage(canvas, path);
					}
				}
			} else {
				DebugLog.verbose();
				// Original-size mode decodes without sampling and draws at natural size, still
				// right-aligned; onScroll then pans over the overflow.
				if (this.file != null) {
					if (this.archive == null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						this.currentBitmap = BitmapFactory.decodeFile(path,
								options);
						if (this.currentBitmap != null) {
							this.bitmapHeight = this.currentBitmap
									.getHeight();
							this.bitmapWidth = this.currentBitmap
									.getWidth();
							widthCorrectedScale = (int) (this.viewWidth - this.bitmapWidth);
							canvas.drawBitmap(this.currentBitmap,
									widthCorrectedScale, 0.0f, null);
						}
					} else {
						drawArchiveOriginal(canvas, path);
					}
				}
			}
		}
	}

	/**
	 * アーカイブのページを取り込んで描画します
	 * 
	 * @param canvas
	 *            キャンバス
	 * @param pageName
	 *            ページ名
	 */
	private void drawArchiveOriginal(final Canvas canvas, final String pageName) {
		// Full-size archive variant of the original-size branch in onDraw.
		InputStream is = null;
		int left;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		try {
			ArchiveEntry entry = archive.getEntry(pageName);
			is = archive.getInputStream(entry);
			this.currentBitmap = BitmapFactory.decodeStream(is, null, options);
			DialogUtil.closeQuietly(is);
			if (this.currentBitmap != null) {
				this.bitmapHeight = this.currentBitmap.getHeight();
				this.bitmapWidth = this.currentBitmap.getWidth();
				// The left edge goes negative when the image is wider than the view, so its left
				// part starts off screen.
				left = (int)(this.viewWidth - this.bitmapWidth);
				canvas.drawBitmap(this.currentBitmap, left, 0.0f, null);
			}
		} catch (IOException ex) {
			DebugLog.error();
			Activity activity = (Activity)getContext();
			activity.setResult(-910);
			ZipArchive.closeQuietly(archive);
			activity.finish();
		} finally {
			DialogUtil.closeQuietly(is);
		}
	}

	/**
	 * アーカイブのページを取り込んで描画します
	 * 
	 * @param canvas
	 *            キャンバス
	 * @param pageName
	 *            ページ名
	 */
	private void drawArchivePage(Canvas canvas, String pageName) {

		InputStream is = null;
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			ArchiveEntry entry = this.archive.getEntry(pageName);
			// An entry name missing from the archive draws nothing and leaves the previous bitmap
			// recycled.
			if (entry != null) {

				is = this.archive.getInputStream(entry);

				float zoomScale = (1.0f + (this.zoomLevel * 0.05f));
				float clientWidth = this.viewWidth * zoomScale;
				float clientHeight = zoomScale * this.viewHeight;
				int widthCorrectedScale = 1;
				int heightCorrectedScale = 1;
				if (this.imageQuality != 2131034178) {
					options.inJustDecodeBounds = true;
					options.inDither = true;
					// Two of the quality values also request RGB_565, which uses half the memory
					// of ARGB_8888.
					if (this.imageQuality == 2131099728
							|| this.imageQuality == 2131034176)
						options.inPreferredConfig = Bitmap.Config.RGB_565;
					// The bounds pass consumes the stream, so it is closed here and the entry is
					// opened again for the real decode; nulling is keeps the finally block from
					// closing a stream twice.
					BitmapFactory.decodeStream(is, null, options);
					DialogUtil.closeQuietly(is);
					is = null;

					// Same sample-size rule as the file branch of onDraw, computed in float
					// against the zoomed view size.
					widthCorrectedScale = (int) ((options.outWidth / clientWidth) + 1.0f);
					heightCorrectedScale = (int) ((options.outHeight / clientHeight) + 1.0f);

					if (!this.fillAspect) {
						widthCorrectedScale = Math.max(widthCorrectedScale,
								heightCorrectedScale);
					}
					if (this.imageQuality != 2131034176)
						widthCorrectedScale--;
				}

				options.inJustDecodeBounds = false;
				options.inSampleSize = widthCorrectedScale;
				is = this.archive.getInputStream(entry);
				Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
				DialogUtil.closeQuietly(is);
				is = null;

				if (bitmap != null) {

					this.bitmapHeight = bitmap.getHeight();
					this.bitmapWidth = bitmap.getWidth();
					float scale = clientWidth / this.bitmapWidth;
					if (!this.fillAspect) {
						scale = Math.min(clientHeight
								/ this.bitmapHeight, scale);
					}
					Rect srcRect = new Rect(0, 0, (int) this.bitmapWidth,
							(int) this.bitmapHeight);
					this.bitmapHeight *= scale;
					this.bitmapWidth *= scale;
					this.currentBitmap = bitmap;
					widthCorrectedScale = (int) (this.viewWidth - this.bitmapWidth);
					RectF destRect = new RectF(widthCorrectedScale,
							0.0f, widthCorrectedScale
									+ this.bitmapWidth, this.bitmapHeight);
					canvas.drawBitmap(this.currentBitmap, srcRect, destRect,
							this.paint);

				}
			}
		} catch (IOException ex) {
			DebugLog.error();
			Activity activity = (Activity) getContext();
			activity.setResult(-910);
			ZipArchive.closeQuietly(this.archive);
			activity.finish();
		} finally {
			DialogUtil.closeQuietly(is);
		}
	}

	private void showPictMenu() {
		Context context = getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_shiori_save_title);
		builder.setItems(R.array.pictMenues, new MenuClickListener(this, context));
		builder.create().show();
	}

	/**
	 * Scroll is reset first so the next page starts at the top-right origin. On the last page it
	 * shows the finish dialog instead, whose OK button goes to CloseClickListener.
	 */
	private void turnToNextPage() {
		this.scrollX = 0.0f;
		this.scrollY = 0.0f;
		scrollTo(0, 0);
		Context context = getContext();
		if (this.currentPage + 1 >= this.pageList.size()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.dialog_fin_title);
			builder.setMessage(R.string.dialog_fin_message);
			builder.setPositiveButton(R.string.dialog_fin_btn_ok, new CloseClickListener(this));
			builder.setNeutralButton(R.string.dialog_fin_btn_no, new NoOpClickListener(this));
			builder.create().show();
		} else {
			this.currentPage++;
			if (this.pagingEffect && this.forwardAnimation != null) {
				startAnimation(this.forwardAnimation);
			}
			invalidate();
		}
	}

	private void turnToPreviousPage() {
		this.scrollX = 0.0f;
		this.scrollY = 0.0f;
		scrollTo(0, 0);
		// On the first page only the scroll reset happens.
		if (this.currentPage != 0) {
			this.currentPage--;
			if (this.pagingEffect && this.backwardAnimation != null) {
				startAnimation(this.backwardAnimation);
			}
			invalidate();
		}
	}

	public final boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
		// Always returns true so the view keeps receiving the rest of each gesture.
		return true;
	}

	public final boolean onDown(MotionEvent e) {
		this.tapPending = true;
		return false;
	}

	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public final void onLongPress(MotionEvent e) {
	}

	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean stat = false;
		// Only a fitted, unzoomed page that is not filling turns a swipe into a tap; every other
		// case pans the page.
		if (this.tapEnabled && this.fitToWidth && !this.fillAspect && this.zoomLevel == 0) {
			// a swipe on a fitted page acts as a single tap
			if (this.tapPending) {
				this.tapPending = false;
				stat = onSingleTapConfirmed(e1);
			}
		} else {
			// clamp the scroll to the bounds of the drawn bitmap
			float limit = this.bitmapWidth - this.viewWidth;
			// Horizontal distance is negated so scrollX grows as content moves right. Example:
			// bitmap 600 wide in a 480 view gives limit 120; with scrollX 100 and distanceX -30,
			// check is 130, so the move is cut to 20 and scrollX stops at 120.
			distanceX *= -1.0f;
			if (limit == 0.0f) {
				distanceX = 0.0f;
				this.scrollX = 0.0f;
			} else {
				float check = this.scrollX + distanceX;
				// A negative limit means the bitmap is narrower than the view; scrollX then stays
				// between limit and 0.
				if (limit < 0.0f) {
					if (check >= 0.0f) {
						distanceX = -this.scrollX;
						this.scrollX = 0.0f;
					} else if (check < limit) {
						distanceX = limit - this.scrollX;
						this.scrollX = limit;
					} else {
						this.scrollX += distanceX;
					}
				} else if (check >= limit) {
					distanceX = limit - this.scrollX;
					this.scrollX = limit;
				} else if (check < 0.0f) {
					distanceX = -this.scrollX;
					this.scrollX = 0.0f;
				} else {
					this.scrollX += distanceX;
				}
			}
			limit = this.bitmapHeight - this.viewHeight;
			float checkY = this.scrollY + distanceY;
			if (limit == 0.0f) {
				distanceY = 0.0f;
				this.scrollY = 0.0f;
			} else if (limit < 0.0f) {
				distanceY = 0.0f;
			} else if (checkY <= 0.0f) {
				distanceY = 0.0f - this.scrollY;
				this.scrollY = 0.0f;
			} else if (checkY >= limit) {
				distanceY = limit - this.scrollY;
				this.scrollY = limit;
			} else {
				this.scrollY += distanceY;
			}
			// The X sign is flipped back for scrollBy so the view moves the way the finger drags.
			scrollBy(-((int) distanceX), (int) distanceY);
			stat = true;
		}
		return stat;
	}

	public final void onShowPress(MotionEvent e) {
	}

	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public final boolean onDoubleTap(MotionEvent e) {
		// Toggles between fit and original size and resets zoom and scroll, because the old
		// offsets do not fit the new bitmap size.
		this.fitToWidth = !this.fitToWidth;
		this.zoomLevel = 0;
		this.scrollY = 0.0f;
		this.scrollX = 0.0f;
		scrollTo(0, 0);
		invalidate();
		return true;
	}

	public final boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	public final boolean onSingleTapConfirmed(MotionEvent e) {
		boolean stat = false;
        float x = e.getX();
		float y = e.getY();
		// Layout for 2131034166: top third opens the menu, the right half goes back and the left
		// half goes forward; the divisions are integer divisions.
		if (this.pagingMode == 2131034166) {
			if (y < this.viewHeight / 3) {
				showPictMenu();
			} else if (x > this.viewWidth / 2) {
				turnToPreviousPage();
			} else {
				turnToNextPage();
			}
			stat = true;
		} else if (this.pagingMode == 10) {
			// diagonal areas mirrored at the horizontal center
			if (x > this.viewWidth / 2) {
				x = this.viewWidth - x;
			}
			if (y < this.viewHeight
					- x * PagingConfirmActivity.TAN_60) {
				turnToNextPage();
			} else if (y < this.viewHeight
					- x * PagingConfirmActivity.TAN_30) {
				showPictMenu();
			} else {
				turnToPreviousPage();
			}
		} else if (this.pagingMode == 11) {
			// Mode 11 reuses y as one third of the view width and splits taps into vertical
			// thirds: right goes back, middle opens the menu, left goes forward.
			y = this.viewWidth / 3;
			if (x > 2.0f * y) {
				turnToPreviousPage();
			} else if (x > y) {
				showPictMenu();
			} else {
				turnToNextPage();
			}
		} else if (y < this.viewHeight / 3) {
			showPictMenu();
			stat = true;
		} else if (y > (this.viewHeight * 2) / 3) {
			if (x > (this.viewWidth * 2) / 3) {
				turnToPreviousPage();
			} else if (x < this.viewWidth / 3) {
				turnToNextPage();
			}
			stat = true;
		}
		return stat;
	}

	@Override
	public final void savePosition() {
		if (this.file != null) {
			// Stores the page one-based, with 0 for fit mode and 1 for original size.
			ReadingPrefs.saveReadingPosition(ReadingPrefs.withSeparator(this.file.getAbsolutePath()), this.currentPage + 1, -1,
					this.fitToWidth ? 0 : 1, -1, getContext(), null, false);
		}
	}

	@Override
	public final void release() {
		savePosition();
		// The load task is cancelled only while loading has not finished; clearing pages and
		// initialized makes the next draw start a fresh load.
		if (!this.initialized && this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		this.pageList.clear();
		this.initialized = false;
	}

	@Override
	public final int getPageIndex() {
		return this.currentPage;
	}

	@Override
	public final void jumpToPage(int index, boolean ignored) {
	}

	@Override
	public final void toggleMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getContext());
		builder.setTitle(R.string.reading_menu_zoom);
		SeekBar bar = new SeekBar(getContext());
		// Max 20 matches the zoom range used by the scale formula; PageSeekListener receives the
		// changes.
		bar.setMax(20);
		bar.setProgress(this.zoomLevel);
		bar.setOnSeekBarChangeListener(new PageSeekListener(this));
		builder.setView(bar);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	final void saveShiori(Context context) {
		Uri contentUri = Uri
				.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");
		ContentValues values = new ContentValues();
		if (this.file != null) {
			String key = ReadingPrefs.withSeparator(this.file
					.getAbsolutePath());
			String bookName = this.file.getName();
			DebugLog.debug();
			values.put("path", key);
			// Stored one-based, with the same 0/1 fit encoding as savePosition.
			values.put("line", Integer.valueOf(this.currentPage + 1));
			values.put("str_count", Integer.valueOf(-1));
			values.put("modify_date", Long.valueOf(System.currentTimeMillis()));
			values.put("title", bookName);
			values.put("total_page", Integer.valueOf(this.pageList.size()));
			values.put("base_line", Integer.valueOf(this.fitToWidth ? 0 : 1));
			values.put("base_index", Integer.valueOf(-1));
			DebugLog.info();
			// Only rows whose path equals the key are updated; no row is inserted here.
			context.getContentResolver().update(contentUri, values,
					"path = ?", new String[] { key });
		}
	}

	final void resetPage(final boolean loaded) {
		// Called with true once pages are in place, which stops onDraw from rerunning its setup.
		this.initialized = loaded;
	}

	static boolean isImagePath(String path) {
		// The suffix check is case-sensitive, so callers must pass a lowercased path.
		return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith(".jpeg");
	}
}

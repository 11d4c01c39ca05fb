/*
 * Shows the pages of an image book on a drawing surface and lets the reader page through them,
 * reading each page either as a plain file path or as an entry of the ZipArchive held in
 * pageSource. Touches go through a GestureDetector that maps taps to paging zones, scrolls to
 * dragging and double taps to switching fitToScreen, while the configured key codes map to next,
 * previous and menu. Each redraw runs drawPage, then createPageBitmap, then drawSinglePage or
 * drawSpread, which decode and scale into pageBitmap, set pageWidth and pageHeight, and place the
 * result through alignPage and dragOffsetX/dragOffsetY. scrollDelta counts the pages the last
 * redraw showed, and the paging methods step pageIndex by it. The static ReadingPosition.offset is
 * a shared zoom step that every decoder reads, and saved positions store pageIndex plus one.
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
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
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

public final class FileBrowser extends PageSurfaceView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, PageController {
	/**
	 * Key codes that onKeyUp turns into next page, previous page and menu; onKeyDown swallows them
	 * so that only the release acts.
	 */
	int nextKeyCode;
	int prevKeyCode;
	int menuKeyCode;
	boolean spreadMode = false;
	/**
	 * When true, the first BACK press also writes a bookmark through saveShiori.
	 */
	boolean saveShioriBack = false;

	Handler handler = new Handler();

	float scrollX = 0;
	float scrollY = 0;
	/**
	 * Set again by each onDown and cleared by onScroll, so one scroll gesture fires at most one
	 * tap action.
	 */
	boolean canTap = true;
	public boolean fitToScreen = true;

	/**
	 * The decoded page, or the assembled two-page spread, last drawn; it is recycled before the
	 * next page is decoded.
	 */
	Bitmap pageBitmap = null;
	public List<String> pagePaths = new ArrayList<String>();
	private GestureDetector gestureDetector;
	/**
	 * Size in pixels of pageBitmap after scaling; in spread mode the width is that of both columns
	 * together.
	 */
	float pageWidth;
	float pageHeight;
	Paint paint;
	/**
	 * Chooses the tap layout in onSingleTapConfirmed; 10 splits the screen by two slanted lines
	 * and 11 into three columns.
	 */
	int pagingMode;
	BookLoadTask loadTask;

	boolean keepAspect = false;
	
	ZipArchive pageSource = null;
	public boolean loaded = false;

	File file;
	/**
	 * Alignment remembered separately for odd and even page indices; alignPage and jumpToPage
	 * choose one by the parity of pageIndex.
	 */
	public final ReadingPosition oddPage;
	public final ReadingPosition evenPage;

	/**
	 * Chooses the bitmap configuration and the downsampling step in every decoder and page
	 * builder.
	 */
	int colorMode = 2131034176;
	/**
	 * アーカイブを使わない場合
	 */
	public FileBrowser(final Context context, final File file, final int startIndex, final boolean keepAspect,
			final int fitOrOrig, final boolean spreadMode, final boolean reverse,
			final ReadingPosition even, final ReadingPosition odd) {
		// A null archive makes every page path be decoded straight from the file system.
		this(context, file, startIndex, keepAspect, fitOrOrig, spreadMode, null, reverse, even, odd);
	}
	/**
	 * ZIPアーカイブからの場合
	 */
	public FileBrowser(final Context context, final File file, final int pageNum, final boolean keepAspect,
			final int fitOrOrig,
			final boolean spreadMode, final ZipArchive pageSource,
			final boolean reverse, final ReadingPosition even, final ReadingPosition odd) {
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Focus is needed for this view to receive the key events handled below.
		this.requestFocus();

		this.pageSource = pageSource;
		this.spreadMode = spreadMode;
		this.file = file;
		// pageNum is 1-based, as saved by saveShiori and savePosition; 0 or a negative value opens
		// the first page.
		this.pageIndex = pageNum - 1;
		if (pageIndex < 0) {
			pageIndex = 0;
		}
		this.keepAspect = keepAspect;
		this.reverseDirection = reverse;
		// Any value other than 1 keeps fit-to-screen scaling on.
		if (fitOrOrig == 1) {
			this.fitToScreen = false;
		}
		evenPage = even;
		oddPage = odd;

		gestureDetector = new GestureDetector(this.getContext(), this);
		gestureDetector.setOnDoubleTapListener(this);
		gestureDetector.setIsLongpressEnabled(false);

		final SurfaceHolder holder = this.getHolder();
		holder.addCallback(new SurfaceCallback(this));
		final Context c = this.getContext();
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
		// The background colour is white by default, and every canvas in this class is cleared with
		// it.
		backgroundColor = pref.getInt("bgColor", Color.WHITE);
		// linePaint is filled with the background colour, so whatever it paints blends into the
		// cleared canvas.
		linePaint = new Paint();
		linePaint.setColor(backgroundColor);
		linePaint.setStyle(Paint.Style.FILL);


	}

	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		// The parent handles the event first and its result is returned as is; saving the bookmark
		// is only a side effect.
		final boolean result = super.dispatchKeyEvent(event);
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (this.saveShioriBack) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// A repeat count of 0 limits saving to the first down event, so holding BACK
					// does not save again and again; nothing is saved while no pages are loaded.
					if (event.getRepeatCount() == 0) {
						if (pagePaths != null && !pagePaths.isEmpty()) {
							final Context context = this.getContext();
							this.saveShiori(context);
							ToastHelper.makeText(context, "栞保存", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean result = true;
		if (keyCode == this.nextKeyCode) {
			this.showNextPage();
		} else if (keyCode == this.prevKeyCode) {
			this.showPreviousPage();
		} else if (keyCode == this.menuKeyCode) {
			this.showMenuDialog();
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = true;
		// Down events of the mapped keys are consumed without action, so the parent cannot also
		// react to them before onKeyUp.
		if (keyCode == this.nextKeyCode
				|| keyCode == this.prevKeyCode
				|| keyCode == this.menuKeyCode) {
			// nop
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	@Override
	public final boolean onDown(final MotionEvent e) {
		this.canTap = true;
		// The return value has no effect, because onTouchEvent ignores the detector's result and
		// always returns true.
		return false;
	}

	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		// The fling is handed to FlingAnimationThread through the handler rather than run inside
		// the touch callback.
		this.handler.post(new FlingAnimationThread(this, velocityX, velocityY, e1, e2));
		return true;
	}

	@Override
	public final void onLongPress(final MotionEvent e) {
		// nop
	}

	@Override
	public final boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			final float distanceX, final float distanceY) {
		boolean result = false;
		// With ReadingPosition.enabled, or with an unzoomed fitted spread that keeps no aspect
		// ratio, the page is not dragged; the first scroll of the gesture is treated as a tap at
		// its start point instead.
		if (ReadingPosition.enabled || (this.spreadMode
				&& this.fitToScreen
				&& !this.keepAspect
				&& ReadingPosition.offset == 0)) {
			if (this.canTap) {
				this.canTap = false;
				result = this.onSingleTapConfirmed(e1);
			}
		} else {
			// width is the slack between view and page. When the page is narrower, the offset
			// stays in 0..width; when it is wider, it stays in width..0. For example, a view 1080
			// wide and a page 1500 wide give -420, so the page slides from -420 to 0; at 0 the
			// page cannot move sideways.
			final int width = (int) (this.viewWidth - this.pageWidth);
			// The detector gives the distance as old position minus new, so it is negated to make
			// the page follow the finger.
			int sx = (int) -distanceX;
			if (width != 0) {
				if (width > 0) {
					this.dragOffsetX += sx;
					if (this.dragOffsetX >= width) {
						this.dragOffsetX = width;
					} else if (this.dragOffsetX <= 0) {
						this.dragOffsetX = 0;
					}
				} else {
					this.dragOffsetX += sx;
					if (this.dragOffsetX <= width) {
						this.dragOffsetX = width;
					} else if (this.dragOffsetX >= 0) {
						this.dragOffsetX = 0;
					}
				}
			}

			// The same clamp is applied vertically; for example, a view 1600 high and a page 1200
			// high let the page sit anywhere from 0 to 400 down.
			final int height = (int) (this.viewHeight - this.pageHeight);
			sx = (int) -distanceY;
			if (height != 0) {
				if (height > 0) {
					this.dragOffsetY += sx;
					if (this.dragOffsetY > height) {
						this.dragOffsetY = height;
					} else if (this.dragOffsetY < 0) {
						this.dragOffsetY = 0;
					}
				} else {
					this.dragOffsetY += sx;
					if (this.dragOffsetY < height) {
						this.dragOffsetY = height;
					} else if (this.dragOffsetY > 0) {
						this.dragOffsetY = 0;
					}
				}
			}

			final SurfaceHolder holder = this.getHolder();
			// The scroll redraws the existing pageBitmap straight onto the surface at the new
			// offset, without decoding again or rebuilding backBitmap.
			final Canvas canvas = holder.lockCanvas();
			canvas.drawColor(backgroundColor);

			final boolean fit = this.fitToScreen;
			if (this.pageBitmap == null) {
				// A page that could not be decoded leaves only the background.
			} else if (fit == true) {
				canvas.drawBitmap(this.pageBitmap, this.dragOffsetX,
						this.dragOffsetY, this.paint);
			} else {
				canvas.drawBitmap(this.pageBitmap, this.dragOffsetX,
						this.dragOffsetY, this.paint);
			}
			holder.unlockCanvasAndPost(canvas);
			result = true;
		}
		return result;
	}

	@Override
	public final void onShowPress(final MotionEvent e) {
		// nop
	}

	@Override
	public final boolean onSingleTapUp(final MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onDoubleTap(final MotionEvent e) {
		this.fitToScreen = !this.fitToScreen;
		// Switching scale also resets the zoom step and the drag, so the page is decoded again
		// from its top-left corner.
		ReadingPosition.offset = 0;
		this.dragOffsetX = 0;
		this.dragOffsetY = 0;
		this.drawPage();
		return true;
	}

	@Override
	public final boolean onDoubleTapEvent(final MotionEvent e) {
		// nop
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(final MotionEvent e) {
		final float x = e.getX();
		final float y = e.getY();
		boolean result = false;
		// In this layout the top third opens the menu; below it, the right half goes back and the
		// left half goes forward.
		if (this.pagingMode == 2131034166) {
			if (y < this.viewHeight / 3) {
				this.showMenuDialog();
				result = true;
			} else {
				if (x > this.viewWidth / 2) {
					this.showPreviousPage();
				} else {
					this.showNextPage();
				}
				result = true;
			}
		} else if (this.pagingMode == 10) {
			// x is mirrored about the centre, so nx is the distance to the nearer side edge, and
			// the two tests compare y with lines rising from the bottom corners at the two slopes
			// from PagingConfirmActivity. A tap above the steeper line goes forward, a tap between
			// the lines opens the menu, and one below goes back; result stays false in this mode
			// and in mode 11.
			float nx = x;
			if (nx > this.viewWidth / 2) {
				nx = this.viewWidth - nx;
			}
			if (y < this.viewHeight - nx * PagingConfirmActivity.TAN_60) {
				this.showNextPage();
			} else if (y < this.viewHeight - nx * PagingConfirmActivity.TAN_30) {
				this.showMenuDialog();
			} else {
				this.showPreviousPage();
			}
		} else if (this.pagingMode == 11) {
			// Three equal columns: the right one goes back, the middle one opens the menu and the
			// left one goes forward.
			final float three = this.viewWidth / 3;
			if (x > (three * 2)) {
				this.showPreviousPage();
			} else if (x > three) {
				this.showMenuDialog();
			} else {
				this.showNextPage();
			}
		} else {
			// Default layout: the top third opens the menu, and in the bottom third the right and
			// left thirds page. The bottom middle does nothing but still returns true, and the
			// middle band returns false.
			if (y < this.viewHeight / 3) {
				this.showMenuDialog();
				return true;
			} else if (y > (this.viewHeight * 2 / 3)) {
				if (x > (this.viewWidth * 2 / 3)) {
					this.showPreviousPage();
				} else if (x < this.viewWidth / 3) {
					this.showNextPage();
				}
				return true;
			}
		}
		return result;
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		// Every event goes to the detector and is reported as consumed, which keeps the gesture
		// stream coming to this view.
		this.gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected final Bitmap createPageBitmap() {
		Bitmap bitmap = null;
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		if (this.colorMode == 2131034176
				|| this.colorMode == 2131099728) {
			config = Bitmap.Config.RGB_565;
		} else if (this.colorMode == 2131034177) {
			config = Bitmap.Config.ARGB_4444;
		}
		// The frame always covers the whole view and is cleared to the background first, so any
		// area the page does not cover shows the background; drawPage keeps the frame as
		// backBitmap.
		bitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, config);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(backgroundColor);
		if (this.twoPageMode) {
			this.drawSpread(canvas);
		} else {
			this.drawSinglePage(canvas);
		}
		return bitmap;
	}

	private Bitmap loadBitmap(final String path) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		int count = 1;
		// zoom grows by 5% per offset step; for example, offset 4 gives 1.2, and with a pageSplit
		// of 540 this gives a maxWidth of 648.
		final float zoom = 1.0f + ReadingPosition.offset * 0.05f;
		final float maxWidth = this.pageSplit * zoom;
		final float maxHeight = this.viewHeight * zoom;

		// In one colour mode the size pass is skipped, so count stays 1 and the image is decoded
		// at full resolution.
		if (this.colorMode != 2131034178) {
			options.inJustDecodeBounds = true;
			options.inDither = true;
			if (this.colorMode == 2131034176
					|| this.colorMode == 2131099728) {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			} else if (this.colorMode == 2131034177) {
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			} else {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			}
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated.
			BitmapFactory.decodeFile(path, options);
			// Each count is the whole part of size over limit, plus one; for example, a width of
			// 2000 over 648 gives 3.08, so countX is 4. With keepAspect only the width counts;
			// otherwise the larger of the two counts is used.
			final int countX = (int) ((options.outWidth / maxWidth) + 1);
			final int countY = (int) ((options.outHeight / maxHeight) + 1);
			if (this.keepAspect == false) {
				count = Math.max(countX, countY);
			} else {
				count = countX;
			}
			// Outside the one mode the count drops by one, so the decode is one step larger and
			// the later scaling shrinks it. A small image can reach 0 this way (500 over 648 gives
			// 1, then 0), and Android treats a sample size of 1 or less as no downsampling.
			if (this.colorMode != 2131034176) {
				count--;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = count;
		return BitmapFactory.decodeFile(path, options);
	}

	private void alignPage() {
		final ReadingPosition position;
		// Even indices use evenPage and odd ones use oddPage. Mode 0 pins the page to the right
		// edge, mode 1 pins it to the top-left, mode 2 restores the stored offsets inside the
		// slack range, and any other mode leaves the offsets unchanged.
		if (this.pageIndex % 2 == 0) {
			position = this.evenPage;
		} else {
			position = this.oddPage;
		}
		if (position.mode == 0) {
			this.dragOffsetX = this.viewWidth - this.pageWidth;
			this.dragOffsetY = 0;
		} else if (position.mode == 1) {
			this.dragOffsetX = 0;
			this.dragOffsetY = 0;
		} else if (position.mode == 2) {
			this.dragOffsetX = position.offsetX;
			this.dragOffsetY = position.offsetY;
			// The allowed range runs from the negative slack up to 0 when the page is larger, or
			// from 0 up to the slack when it is smaller; for example, a view 1080 wide and a page
			// 1500 wide give -420..0, so a stored offset of 50 becomes 0.
			float right = this.viewWidth - this.pageWidth;
			float left;
			if (right < 0) {
				left = right;
				right = 0F;
			} else {
				left = 0F;
			}
			if (position.offsetX > right) {
				this.dragOffsetX = right;
			} else if (position.offsetX < left) {
				this.dragOffsetX = left;
			}
			float bottom = this.viewHeight - this.pageHeight;
			float top;
			if (bottom < 0) {
				top = bottom;
				bottom = 0F;
			} else {
				top = 0F;
			}
			if (position.offsetY > bottom) {
				this.dragOffsetY = bottom;
			} else if (position.offsetY < top) {
				this.dragOffsetY = top;
			}
		}
	}

	private boolean drawSinglePage(final Canvas canvas) {
		boolean result = true;
		final int count = this.pagePaths.size();
		if (count == 0) {
			ToastHelper.makeText(this.getContext(), "page not found", Toast.LENGTH_LONG).show();
			result = false;
		} else {
			// An index past the end, for example after the page list shrank, is pulled back to the
			// last page.
			if (this.pageIndex >= count) {
				this.pageIndex = count - 1;
			}

			final String path = this.pagePaths.get(this.pageIndex);
			// The previous page is recycled before decoding, and pageBitmap stays null if the new
			// page cannot be decoded.
			if (this.pageBitmap != null) {
				this.pageBitmap.recycle();
				this.pageBitmap = null;
			}
			// In fit mode the page is decoded downsampled and then scaled to maxWidth, and also to
			// maxHeight unless keepAspect is set. For example, a decode of 1000x1500 with limits
			// of 540x960 gives min(0.54, 0.64), so the page becomes 540x810.
			if (this.fitToScreen) {
				DebugLog.verbose();
				if (this.file != null) {
					if (this.pageSource == null) {
						Bitmap original = null;
						final float zoom = 1.0f + ReadingPosition.offset * 0.05f;
						final float maxWidth = this.pageSplit * zoom;
						final float maxHeight = this.viewHeight * zoom;
						original = this.loadBitmap(path);
						if (original != null) {
							this.pageHeight = original.getHeight();
							this.pageWidth = original.getWidth();

							float ratio = maxWidth / this.pageWidth;
							if (this.keepAspect == false) {
								final float rHeight = maxHeight / this.pageHeight;
								ratio = Math.min(rHeight, ratio);
							}
							// Only an exact ratio of 1 keeps the decoded bitmap as it is;
							// alignPage is not called then, so the current drag offsets stay.
							if (ratio == 1.0f) {
								this.pageBitmap = original;
							} else {
								final float height = this.pageHeight * ratio;
								final float width = this.pageWidth * ratio;
								this.pageHeight = height;
								this.pageWidth = width;
								this.alignPage();
								this.pageBitmap = Bitmap.createScaledBitmap(original, (int) width, (int) height, true);
								// createScaledBitmap returned a new bitmap here, so the decoded
								// one is recycled to free its memory at once.
								original.recycle();
								original = null;
							}
							canvas.drawBitmap(this.pageBitmap, this.dragOffsetX, this.dragOffsetY, null);
						}
					} else {
						Bitmap original = null;
						final float zoom = 1.0f + ReadingPosition.offset * 0.05f;
						final float maxWidth = this.pageSplit * zoom;
						final float maxHeight = this.viewHeight * zoom;
						try {
							original = this.loadBitmapStream(path);
							if (original != null) {
								this.pageHeight = original.getHeight();
								this.pageWidth = original.getWidth();
								float ratio = maxWidth / this.pageWidth;
								if (this.keepAspect == false) {
									final float rHeight = maxHeight / this.pageHeight;
									ratio = Math.min(rHeight, ratio);
								}

								if (ratio == 1.0f) {
									this.pageBitmap = original;
								} else {
									final float height = this.pageHeight * ratio;
									final float width = this.pageWidth * ratio;
									this.pageHeight = height;
									this.pageWidth = width;
									this.alignPage();
									this.pageBitmap = Bitmap.createScaledBitmap(original, (int) width, (int) height, true);
									original.recycle();
									original = null;
								}
								canvas.drawBitmap(this.pageBitmap, this.dragOffsetX, this.dragOffsetY, null);
							}
						} catch (final IOException iox) {
							// A read failure on the archive closes it, sets the activity's result
							// to -910 and finishes the activity.
							DebugLog.error();
							final Activity activity = (Activity) this.getContext();
							ZipArchive.closeQuietly(this.pageSource);
							activity.setResult(-910);
							activity.finish();
						} finally {
							DialogUtil.closeQuietly((InputStream) null);
						}
					}
				}
			} else {
				// Original-size mode decodes at full resolution without scaling, so pageWidth and
				// pageHeight are the raw pixel size and dragging covers the overflow.
				DebugLog.verbose();
				if (this.file != null) {
					if (this.pageSource == null) {
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						if (this.colorMode == 2131034176
								|| this.colorMode == 2131099728) {
							options.inPreferredConfig = Bitmap.Config.RGB_565;
						} else if (this.colorMode == 2131034177) {
							options.inPreferredConfig = Bitmap.Config.ARGB_4444;
						} else {
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						}
						this.pageBitmap = BitmapFactory.decodeFile(path, options);
						if (this.pageBitmap != null) {
							this.pageHeight = this.pageBitmap.getHeight();
							this.pageWidth = this.pageBitmap.getWidth();
							this.alignPage();
							canvas.drawBitmap(this.pageBitmap, this.dragOffsetX, this.dragOffsetY, null);
						}
					} else {
						try {
							this.pageBitmap = this.loadOriginalBitmap(path);
							if (this.pageBitmap != null) {
								this.pageHeight = this.pageBitmap.getHeight();
								this.pageWidth = this.pageBitmap.getWidth();
								this.alignPage();
								canvas.drawBitmap(this.pageBitmap, this.dragOffsetX, this.dragOffsetY, null);
							}
						} catch (final IOException iox) {
							DebugLog.error();
							final Activity activity = (Activity) this.getContext();
							activity.setResult(-910);
							ZipArchive.closeQuietly(this.pageSource);
							activity.finish();
						}
					}
				}
			}
			// One page is counted as shown even when decoding gave no bitmap, so the next paging
			// step moves past an undecodable page.
			this.scrollDelta++;
		}
		return result;
	}

	/**
	 * Reads an archive entry with the same sizing rules as loadBitmap. The entry stream is opened
	 * twice because the size pass consumes it, and it is closed after each pass. A missing entry
	 * returns null, and an IOException reaches the caller after the stream is closed.
	 */
	private Bitmap loadBitmapStream(final String zipEntryName) throws IOException {
		Bitmap original = null;
		InputStream stream = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		final ArchiveEntry entry = this.pageSource.getEntry(zipEntryName);
		if (entry != null) {
			try {
				int scale = 1;
				final float zoom = 1.0f + ReadingPosition.offset * 0.05f;
				final float maxWidth = this.pageSplit * zoom;
				final float maxHeight = this.viewHeight * zoom;

				if (this.colorMode != 2131034178) {
					options.inJustDecodeBounds = true;
					options.inDither = true;
					if (this.colorMode == 2131034176
							|| this.colorMode == 2131099728) {
						options.inPreferredConfig = Bitmap.Config.RGB_565;
					} else if (this.colorMode == 2131034177) {
						options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					} else {
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					}
					stream = this.pageSource.getInputStream(entry);
					BitmapFactory.decodeStream(stream, null, options);
					final int countX = (int) ((options.outWidth / maxWidth) + 1);
					final int countY = (int) ((options.outHeight / maxHeight) + 1);
					if (this.keepAspect == false) {
						scale = Math.max(countX, countY);
					} else {
						scale = countX;
					}
					if (this.colorMode != 2131034176) {
						scale--;
					}
					DialogUtil.closeQuietly(stream);
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;
				stream = this.pageSource.getInputStream(entry);
				original = BitmapFactory.decodeStream(stream, null, options);
				DialogUtil.closeQuietly(stream);
			} catch (final IOException iox) {
				throw iox;
			} finally {
				DialogUtil.closeQuietly(stream);
			}
		}
		return original;
	}

	/**
	 * Builds a two-page spread as two columns, each at least maxWidth wide, inside one bitmap.
	 * Here the height limit applies when fitToScreen is false, rather than depending on
	 * keepAspect.
	 */
	private boolean drawSpread(final Canvas canvas) {
		boolean result = false;
		final float zoom = 1.0f + ReadingPosition.offset * 0.05f;
		final float maxWidth = this.pageSplit * zoom;
		final float maxHeight = this.viewHeight * zoom;

		Bitmap original = null, nextOriginal = null;
		final int count = this.pagePaths.size();
		int i = this.pageIndex;
		if (count == 0) {
			ToastHelper.makeText(this.getContext(), "page not found", Toast.LENGTH_LONG).show();
		} else if (i >= count) {
			this.pageIndex = count - 1;
		} else {
			if (this.pageBitmap != null) {
				this.pageBitmap.recycle();
			}

			final String path = this.pagePaths.get(i);
			try {
				if (this.file != null) {
					if (this.pageSource == null) {
						original = this.loadBitmap(path);
					} else {
						original = this.loadBitmapStream(path);
					}
				}
			} catch (final Exception iox) {
				DebugLog.error();
				final Activity activity = (Activity) this.getContext();
				activity.setResult(-910);
				ZipArchive.closeQuietly(this.pageSource);
				activity.finish();
			}
			Bitmap left = null;
			if (original != null) {
				this.pageHeight = original.getHeight();
				this.pageWidth = original.getWidth();
				float ratio = maxWidth / this.pageWidth;
				if (this.fitToScreen == false) {
					float rHeight = maxHeight / this.pageHeight;
					ratio = Math.min(rHeight, ratio);
				}

				this.pageHeight = this.pageHeight * ratio;
				this.pageWidth = this.pageWidth * ratio;
				left = Bitmap.createScaledBitmap(original, (int) this.pageWidth, (int) this.pageHeight, true);
				original.recycle();
				// After scaling, the recorded width is raised to at least one full column, so a
				// narrow page still takes a whole half of the spread.
				this.pageWidth = Math.max(this.pageWidth, maxWidth);
				original = null;

				this.scrollDelta++;
			}
			// page2
			float width2 = 0;
			float height2 = 0;
			Bitmap right = null;
			// The second page is added only when it exists and both showFirstPage and
			// showSecondPage are set; otherwise the spread is padded with an empty column of
			// maxWidth.
			if (i + 1 < count && this.showFirstPage && this.showSecondPage) {
				final String path2 = this.pagePaths.get(i + 1);
				try {
					if (this.file != null) {
						if (this.pageSource == null) {
							nextOriginal = this.loadBitmap(path2);
						} else {
							nextOriginal = this.loadBitmapStream(path2);
						}
					}
				} catch (final Exception iox) {
					DebugLog.error();
					final Activity activity = (Activity) this.getContext();
					activity.setResult(-910);
					ZipArchive.closeQuietly(this.pageSource);
					activity.finish();
				}
				if (nextOriginal != null) {
					height2 = nextOriginal.getHeight();
					width2 = nextOriginal.getWidth();
					float ratio2 = maxWidth / width2;
					if (this.fitToScreen == false) {
						final float rHeight2 = maxHeight / height2;
						ratio2 = Math.min(rHeight2, ratio2);
					}
					height2 = (height2 * ratio2);
					width2 = width2 * ratio2;

					right = Bitmap.createScaledBitmap(nextOriginal,
							(int) width2, (int) height2, true);
					width2 = Math.max(width2, maxWidth);
					// The spread is as high as the taller page and as wide as both columns; for
					// example, pages scaled to 540x800 and 500x760 with a maxWidth of 540 give
					// 1080x800.
					this.pageHeight = Math.max(this.pageHeight, height2);
					this.pageWidth = this.pageWidth + width2;
					nextOriginal.recycle();
					nextOriginal = null;

					this.scrollDelta++;
				}
			} else {
				this.pageWidth = this.pageWidth + maxWidth;
			}

			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			if (this.colorMode == 2131034176
					|| this.colorMode == 2131099728) {
				config = Bitmap.Config.RGB_565;
			} else if (this.colorMode == 2131034177) {
				config = Bitmap.Config.ARGB_4444;
			}
			this.pageBitmap = Bitmap.createBitmap((int) this.pageWidth, (int) this.pageHeight, config);

			final Canvas c = new Canvas(this.pageBitmap);
			c.drawColor(backgroundColor);

			// In normal direction the current page goes in the right column at x = maxWidth and
			// the next page is right-aligned in the left column; for example, a page 500 wide
			// starts at x = 40. Reverse direction swaps the columns, and a page shown alone is
			// placed beside the centre line.
			if (!this.reverseDirection) {
				if (left != null) {
					if (!this.showSecondPage && this.showFirstPage) {
						c.drawBitmap(left, maxWidth - left.getWidth(), 0, null);
					} else {
						c.drawBitmap(left, maxWidth, 0, null);
					}
					left.recycle();
					left = null;
				}
				if (right != null) {
					c.drawBitmap(right, maxWidth - right.getWidth(), 0, null);
					right.recycle();
					right = null;
				}
				// rev
			} else {
				if (left != null) {
					if (this.showSecondPage && !this.showFirstPage) {
						c.drawBitmap(left, maxWidth, 0, null);
					} else {
						c.drawBitmap(left, maxWidth - left.getWidth(), 0, null);
					}
					left.recycle();
					left = null;
				}
				if (right != null) {
					c.drawBitmap(right, maxWidth, 0, null);
					right.recycle();
					right = null;
				}
			}
			// Alignment runs once the spread is built, so the clamping uses the combined size.
			this.alignPage();
			canvas.drawBitmap(this.pageBitmap, this.dragOffsetX, this.dragOffsetY, null);
			result = true;
		}
		return result;
	}

	/**
	 * 現在の表示位置を保存する
	 */
	@Override
	public final void savePosition() {
		// Stores the 1-based page, the fit flag, the reverse flag and both saved positions for
		// the file.
		if (this.file != null) {
			final String path = ReadingPrefs.withSeparator(this.file.getAbsolutePath());
			ReadingPrefs.saveReadingPosition(path,
					this.getPageIndex() + 1, -1,
					(this.fitToScreen ? 0 : 1), -1,
					this.getContext(), Boolean.toString(this.reverseDirection),
					false,
					this.evenPage.toString(), this.oddPage.toString());
		}
	}

	@Override
	public final void release() {
		// The position is saved while pageIndex still holds the current page, and then any pending
		// BookLoadTask is cancelled and the page list is dropped.
		this.savePosition();
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		this.pagePaths = null;
		this.loaded = false;
	}

	private void showNextPage() {
		final Context c = this.getContext();
		// The end is reached when the pages shown by the last redraw run to the end of the list;
		// for example, with 10 pages, index 8 and a delta of 2, the sum is 10, so the finish
		// dialog opens instead of paging.
		if (this.pageIndex + this.scrollDelta >= this.pagePaths.size()) {
			final AlertDialog.Builder b = new AlertDialog.Builder(c);
			b.setTitle(R.string.dialog_fin_title);
			b.setMessage(R.string.dialog_fin_message);
			b.setPositiveButton(R.string.dialog_fin_btn_ok, new ExitListener(this));
			b.setNeutralButton(R.string.dialog_fin_btn_no, new CancelListener(this));
			b.create().show();
		} else {
			if (this.pagingEffectEnabled) {
				// Before the effect runs, backBitmap is rebuilt from pageBitmap at its current
				// drag offset whenever an offset is non-zero or colorMode differs from the one
				// value; otherwise the existing backBitmap is reused.
				if (this.dragOffsetX != 0
						|| this.dragOffsetY != 0
						|| this.colorMode != 2131034176) {
					if (this.backBitmap != null) {
						this.backBitmap.recycle();
					}
					this.backBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);
					final Canvas canvas = new Canvas(this.backBitmap);
					canvas.drawColor(backgroundColor);
					if (this.pageBitmap != null) {
						canvas.drawBitmap(this.pageBitmap, this.dragOffsetX, this.dragOffsetY, null);
					}
				}
				this.pageEffect.animateNext();
			} else {
				// Without the effect, the index moves by the number of pages just shown (1 for a
				// single page, 2 for a full spread), and the new page starts with no drag offset.
				this.pageIndex += this.scrollDelta;
				this.dragOffsetX = 0;
				this.dragOffsetY = 0;
				this.drawPage();
			}
		}
	}

	private void showMenuDialog() {
		final Context c = this.getContext();
		final AlertDialog.Builder b = new AlertDialog.Builder(c);
		b.setTitle(R.string.dialog_shiori_save_title);
		// The chosen menu item is handled by MenuDialogListener.
		b.setItems(R.array.pictMenues, new MenuDialogListener(this, c));
		b.create().show();
	}

	@Override
	protected final void drawPage() {
		// scrollDelta must be reset before createPageBitmap, because the drawing methods count the
		// pages they show into it.
		this.scrollDelta = 0;
		if (this.backBitmap != null) {
			this.backBitmap.recycle();
		}
		// The frame replaces backBitmap, whose old bitmap has been recycled, and is copied to the
		// surface at 0,0; any drag offset is already inside the frame.
		this.backBitmap = this.createPageBitmap();

		final SurfaceHolder holder = this.getHolder();
		final Canvas canvas = holder.lockCanvas();
		canvas.drawColor(backgroundColor);
		canvas.drawBitmap(this.backBitmap, 0, 0, null);
		holder.unlockCanvasAndPost(canvas);
	}

	private void showPreviousPage() {
		// On the first page, going back does nothing.
		if (this.pageIndex != 0) {
			if (this.pagingEffectEnabled) {
				if (this.dragOffsetX != 0
						|| this.dragOffsetY != 0
						|| this.colorMode != 2131034176) {
					if (this.backBitmap != null) {
						this.backBitmap.recycle();
					}
					this.backBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.RGB_565);
					final Canvas canvas = new Canvas(this.backBitmap);
					canvas.drawColor(backgroundColor);
					if (this.pageBitmap != null) {
						canvas.drawBitmap(this.pageBitmap, this.dragOffsetX, this.dragOffsetY, null);
					}
				}
				this.pageEffect.animatePrevious();
			} else {
				// Going back uses the delta of the current display, not of the previous one, and
				// is clamped at 0; for example, a spread at index 1 with a delta of 2 lands on 0.
				this.pageIndex -= this.scrollDelta;
				if (this.pageIndex < 0) {
					this.pageIndex = 0;
				}
				this.dragOffsetX = 0;
				this.dragOffsetY = 0;
				this.drawPage();
			}
		}
	}

	/**
	 * Writes the current reading state to the bookmark provider by updating the rows whose path
	 * matches this file. The page is stored 1-based in line, the fit flag in base_line and the
	 * reverse flag in text_encode, and ContentResolver.update changes only rows that already
	 * exist.
	 */
	void saveShiori(final Context c) {
		final Uri uri = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");
		final ContentValues values = new ContentValues();
		if (this.file != null) {
			final String path = ReadingPrefs.withSeparator(this.file.getAbsolutePath());
			final String fileName = this.file.getName();

			DebugLog.debug();

			values.put("path", path);
			values.put("line", this.pageIndex + 1);
			values.put("str_count", -1);
			values.put("modify_date", System.currentTimeMillis());
			values.put("title", fileName);
			values.put("total_page", this.pagePaths.size());
			values.put("base_line", this.fitToScreen ? 0 : 1);
			values.put("base_index", -1);
			values.put("text_encode", Boolean.toString(this.reverseDirection));
			values.put("str_even", this.evenPage.toString());
			values.put("str_odd", this.oddPage.toString());

			DebugLog.info();
			c.getContentResolver().update(uri, values, "path = ?", new String[]{path});
		}
	}

	/**
	 * 画像についてはファイル名のみで判断する
	 * @param fileName ファイル名
	 * @return 画像なら true
	 */
	static boolean isImageFile(final String fileName) {
		// The test is on the suffix only and is case-sensitive, so "a.JPG" returns false.
		return fileName.endsWith(".png")
				|| fileName.endsWith(".jpg")
				|| fileName.endsWith(".gif")
				|| fileName.endsWith(".jpeg");
	}

	/**
	 * The inflater is created on first use and reused for later menus.
	 */
	LayoutInflater inflater = null;
	@Override
	public final void toggleMenu() {
		if (inflater == null) {
			inflater = LayoutInflater.from(this.getContext());
		}
		final View view = inflater.inflate(R.layout.brightness, null);
		final View chkDefBright = view.findViewById(R.id.chkDefBright);
		chkDefBright.setVisibility(View.GONE);
		final SeekBar seek = (SeekBar) view.findViewById(R.id.seekBright);
		// The zoom bar runs from 0 to 30 and shows the zoom step shifted by 10, so offset 0 sits
		// at 10; the listeners given here handle the changes.
		seek.setMax(30);
		seek.setProgress(ReadingPosition.offset + 10);
		seek.setOnSeekBarChangeListener(new SeekBarListener(this));
		final Button prev = (Button) view.findViewById(R.id.btnPrev);
		prev.setOnClickListener(new SeekBarDecrementListener(this, seek));
		final Button next = (Button) view.findViewById(R.id.btnNext);
		next.setOnClickListener(new SeekBarIncrementListener(this, seek));
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this.getContext());
		dialog.setTitle(R.string.reading_menu_zoom);
		dialog.setView(view).setPositiveButton("OK",
				null);
		dialog.create().show();
	}

	public final void toggleDirection() {
		// Switching direction only changes which column each spread page goes into, so the same
		// pages are drawn again.
		this.reverseDirection = !this.reverseDirection;
		this.drawPage();
	}

	@Override
	protected final void applyBitmap(final Bitmap bitmap) {
		// The new frame replaces backBitmap after the old one is recycled, and any exception
		// raised by recycling is ignored.
		if (this.backBitmap != null) {
			try {
				this.backBitmap.recycle();
				this.backBitmap = null;
			} catch (final Exception e) {
				// nop
			}
		}
		this.backBitmap = bitmap;
	}

	/**
	 * Decodes an archive entry at full resolution with no size pass, for original-size mode. The
	 * stream is closed whether or not decoding succeeds, and an IOException is passed on to the
	 * caller.
	 */
	private Bitmap loadOriginalBitmap(final String zipEntryName) throws IOException {
		Bitmap original = null;
		InputStream stream = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		if (this.colorMode == 2131034176
				|| this.colorMode == 2131099728) {
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		} else if (this.colorMode == 2131034177) {
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		} else {
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		try {
			final ArchiveEntry entry = this.pageSource.getEntry(zipEntryName);
			stream = this.pageSource.getInputStream(entry);
			original = BitmapFactory.decodeStream(stream, null, options);
			DialogUtil.closeQuietly(stream);
		} catch (final IOException iox) {
			throw iox;
		} finally {
			DialogUtil.closeQuietly(stream);
		}
		return original;
	}

	@Override
	public final void jumpToPage(final int mode, final boolean parityOnly) {
		// Parity comes from the current page. A parityOnly call stores the drag offset only for
		// that parity, while any other call updates both.
		final boolean even = (this.pageIndex % 2 == 0);
		// The check reduces to "not parityOnly, or the page is even"; for example, pageIndex 3
		// with parityOnly set updates only oddPage.
		if (!parityOnly || (parityOnly && even)) {
			this.evenPage.setPosition(mode, this.dragOffsetX, this.dragOffsetY, parityOnly);
		}
		if (!parityOnly || (parityOnly && !even)) {
			this.oddPage.setPosition(mode, this.dragOffsetX, this.dragOffsetY, parityOnly);
		}
		// A mode of 2 updates the positions without redrawing.
		if (mode != 2) {
			this.drawPage();
		}
	}

}

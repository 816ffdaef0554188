/*
 * Shows a line-art painting over a mutable painting bitmap and fills tapped regions with a plain
 * color, a linear or radial gradient, or a pattern image. The first time the window gains focus,
 * Glide loads the line image from a cache file. The painting bitmap then comes from a verified
 * backup, a save or a fresh blank, and the gesture manager is scaled to fit. Each tap is rotated
 * back into image space, matched to a PaintArea by PaintingManager and passed to paintArea, which
 * rewrites only the area's masked pixels, appends a PaintAreaHistory entry and saves a
 * PaintAreaColor record. Undo and redo walk the shared historyList through historyIndex, where -1
 * means nothing is undone, and repaint an area from an entry's before fields through restoreArea.
 */
package net.lorralia.colorfil.view.painting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.painting.PaintingActivity;
import net.lorralia.colorfil.model.painting.PaintArea;
import net.lorralia.colorfil.model.painting.PaintAreaColor;
import net.lorralia.colorfil.model.painting.PaintAreaHistory;
import net.lorralia.colorfil.model.PaletteColor;
import net.lorralia.colorfil.util.ColorConverter;
import net.lorralia.colorfil.util.Toaster;
import net.lorralia.colorfil.util.painting.PaintingManager;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.gesture.GestureTouchManager;
import net.lorralia.colorfil.util.bitmap.BitmapUtil;

public class PaintingView extends RelativeLayout {

	/**
	 * Callbacks to the host: onChange after each repaint, onImageFaile when the painting cannot be
	 * loaded, the three pattern-download calls around a Glide pattern load, and onPaintTouch
	 * before a tap is handled in a paint mode. Every call site checks for a listener first, so
	 * none fire while it is unset.
	 */
	public interface PaintingChangeListener {
		void onChange();

		void onImageFaile();

		void onPatternDownloadImageEnd();

		void onPatternDownloadImageError();

		void onPatternDownloadImageStart();

		void onPaintTouch();
	}

	/**
	 * The line, gap and painting layers are moved together by the gesture manager, which reads
	 * touches from touchView.
	 */
	private ImageView lineImageView, paintingImageView, gapImageView, touchView;

	private TextView artistText;
	private RelativeLayout rootLayout;

	private GestureTouchManager touchManager;
	private PaintingManager paintingManager;

	/**
	 * Paint steps in order, oldest first, capped at 1800 entries by recordHistory.
	 */
	private ArrayList<PaintAreaHistory> historyList;
	private PaintingChangeListener changeListener;

	/**
	 * Gradient colors or pattern ids for the current mode; setCurrentColor clears it, so plain
	 * color mode carries no leftover pattern data.
	 */
	private PaletteColor currentPalette;
	/**
	 * Starts as white, which a tap in plain color mode (type 11) treats as no color picked.
	 */
	private int currentColor = Color.WHITE;
	/**
	 * -1 while nothing is undone; otherwise the index of the most recently undone entry, so
	 * entries from this index on are the undone tail that the next new paint step discards.
	 */
	private int historyIndex = -1;

	// 채색 모드 : 11 색상, 12 선형 그레이디언트, 13 원형 그레이디언트, 14 패턴 텍스처, 15 패턴 갤러리
	private int type = 11;
	/**
	 * Last tap, or the replayed history point, in area-lookup coordinates; gradientOrientation,
	 * createRadialGradient, recordHistory and saveColorRecord all read it, so it is set before
	 * each paintArea call.
	 */
	private int touchX, touchY;
	/**
	 * Ratio of line-image width to painting size; paintArea divides area geometry by it to get
	 * painting pixels and multiplies back to index the area mask.
	 */
	private float scaleRatio;
	private int measuredWidth, measuredHeight;
	private int paintingSize, lineImageWidth;
	/**
	 * patternBitmap caches the decoded pattern for type 14 and patternGalleryBitmap the gallery
	 * image for type 15; each is set to null when its pattern changes, so the next tap loads it
	 * again.
	 */
	private Bitmap lineImage, gapImage, patternBitmap = null, patternGalleryBitmap = null;
	private Bitmap paintingImage;
	private File lineImageCacheFile;
	private long lineImageCacheTime;
	private String paintingId;
	private Context context;
	private PaintingActivity activity;
	private GlideRequests glideRequests;

	public PaintingView(Context context) {
		super(context);
		init(context);
	}

	public PaintingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PaintingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public PaintingView(Context context, AttributeSet attrs, int defStyleAttr,
						int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public void setActivity(PaintingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Recreates the Glide request manager for this context if it was dropped, so the load paths
	 * can use it without their own null check.
	 */
	private GlideRequests getGlideRequests() {
		if(glideRequests == null)
			glideRequests = GlideUtils.with(context);
		return glideRequests;
	}
	/**
	 * Inflates the layout, binds the image layers to a GestureTouchManager driven by touchView,
	 * and wires the tap handler that does all forward painting; every constructor runs it.
	 */
	private void init(final Context context) {
		this.context = context;
		glideRequests = GlideUtils.with(this.context);
		View v = LayoutInflater.from(this.context).inflate(R.layout.view_painting, this, true);
		paintingImageView = v.findViewById(R.id.painting_image);
		lineImageView = v.findViewById(R.id.line_image);
		touchView = v.findViewById(R.id.touchmng);
		rootLayout = v.findViewById(R.id.rl_root);
		gapImageView = v.findViewById(R.id.gap_image);
		artistText = v.findViewById(R.id.tv_artist);
		historyList = new ArrayList<>();
		// A shared PaintingManager instance that the tap, undo and redo paths query by point to
		// find the area to paint.
		paintingManager = PaintingManager.getInstance();
		touchManager = new GestureTouchManager(touchView);
		touchManager.addControlTarget(paintingImageView);
		touchManager.addControlTarget(lineImageView);
		touchManager.addControlTarget(gapImageView);
		touchManager.enableGestureMode();
		touchManager.setOnTouchStartEndListener(new GestureTouchManager.OnTouchStartEndListener() {
			@Override
			public void onTouchStart() {

			}

			@Override
			public void onTouchEnd(boolean isPinch) {
				// The artist credit appears only after a pinch ends; it is hidden while scaling
				// and after plain touches.
				artistText.setVisibility(isPinch ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onScaling() {
				artistText.setVisibility(View.GONE);
			}
		});
		touchManager.setOnClickListener(new GestureTouchManager.OnClickListener() {
			@Override
			public void onClick(int x, int y) {
				// White in plain color mode means no color was chosen, so the tap only builds a
				// Toaster prompt and paints nothing.
				if (currentColor == Color.WHITE && type == 11) {
					new Toaster("Please pick a color",
							Toast.LENGTH_SHORT);
				} else {
					if(changeListener != null) {
						changeListener.onPaintTouch();
					}
					try {
						if(activity == null)
							return;

						// Rotates the tap point about the origin by the negative of the activity's
						// rotation, undoing the on-screen rotation so the point lines up with the
						// unrotated image.
						Matrix inverse = new Matrix();
						inverse.postRotate(-activity.getCurrentRotate());

						float[] origPt = {x, y};
						inverse.mapPoints(origPt);

						int actualX = (int)origPt[0];
						int actualY = (int)origPt[1];

						// 터치 포인트로 색칠영역 찾기
						PaintArea paintArea = paintingManager.findPaintArea(
								(int) (actualX * scaleRatio), (int) (actualY * scaleRatio));
						// Taps that hit no area, or that come before the painting bitmap has
						// loaded, do nothing.
						if(paintArea == null) {
							return;
						}
						if(paintingImage == null)
							return;

						// Stored scaled, in the same coordinates as the area lookup, for the
						// gradient and record code further on.
						touchX = (int) (actualX * scaleRatio);
						touchY = (int) (actualY * scaleRatio);

						boolean isSameColor = false;

						// The pixel under the tap decides toggling: if it already has the current
						// color, the area is painted white instead, so tapping twice with one
						// color clears it. Taps outside the bitmap bounds stop here.
						int lineWidth = paintingImage.getWidth();
						if (actualY >= paintingImage.getHeight() || actualX >= lineWidth) {
							return;
						} else {
							if (paintingImage.getPixel(actualX, actualY)
									== currentColor) {
								isSameColor = true;
							}
						}

						// The newest not-undone history entry for this area supplies the before
						// state and lets pattern mode tell whether this pattern is already on the
						// area.
						final PaintAreaHistory history = findHistory(paintArea.id);// 해당영역 히스토리찾기
						boolean isPatternChanged = false;
						// With a palette set, a tap on an area that already shows this pattern id
						// goes straight to paintArea, which then clears it to white. A new pattern
						// is first decoded through Glide when patternBitmap is not cached yet.
						// With no palette, nothing is painted.
						if (type == 14){
							if (currentPalette != null) {
								if (history == null || history.patternResourceId == null ||
										!history.patternResourceId.equalsIgnoreCase(currentPalette.patternResourceId)) {
									isPatternChanged = true; //패턴이 바뀌었는지 체크
								}
								//패턴이 바뀌지 않았으면 기존 패턴으로 바로 채색처리
								if (!isPatternChanged) {
									paintArea(paintArea, isSameColor ?
											Color.WHITE : currentColor, false, history, null);
								} else if (patternBitmap == null) {//패턴이 바뀌엇으면 패턴이미지 읽기
									final PaintArea area = paintArea;
									final boolean sameColor = isSameColor;
									// The load is asynchronous. The area, color choice and history
									// entry are captured in finals and painting happens in
									// onResourceReady, so the host sees start, then end or error,
									// around it.
									getGlideRequests()
											.asBitmap()
											.load(currentPalette.patternResourceId)
											.fitCenter()
											.diskCacheStrategy(DiskCacheStrategy.DATA)
											.into(new SimpleTarget<Bitmap>(1440, 1440) {
												@Override
												public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
													try {
														// Caching the bitmap before painting lets later taps
														// with the same pattern skip the load until
														// setCurrentPalettePattern clears it.
														patternBitmap = bitmap;
														paintArea(area, sameColor ?
																Color.WHITE : currentColor, false, history, null);
													} catch (OutOfMemoryError e) {
														Glide.get(PaintingView.this.context).clearMemory();
														e.printStackTrace();
														if (Fabric.isInitialized()) {
															Crashlytics.logException(e);
														}
													} catch (Exception e) {
														e.printStackTrace();
													} finally {
														// End is reported in finally, so the host is told
														// even when painting fails.
														if (changeListener != null) {
															changeListener.onPatternDownloadImageEnd();

														}
													}
												}

												@Override
												public void onLoadStarted(Drawable placeholder) {
													if (changeListener != null) {
														changeListener.onPatternDownloadImageStart();

													}
													super.onLoadStarted(placeholder);
												}

												@Override
												public void onLoadFailed(Drawable errorDrawable) {
													if (changeListener != null) {
														changeListener.onPatternDownloadImageError();
													}
													super.onLoadFailed(errorDrawable);
												}
											});
								} else {
									paintArea(paintArea, isSameColor ?
											Color.WHITE : currentColor, false, history, null);
								}
							}
						} else if(type == 15) {
							// The gallery image is read from storage synchronously the first time
							// it is needed and kept for later taps.
							if(patternGalleryBitmap == null) {
								PaintingFileManager fileManager = PaintingFileManager.getInstance();
								patternGalleryBitmap = fileManager.loadSavePatternImage(false);
								paintArea(paintArea, isSameColor ?
										Color.WHITE : currentColor, false, history, null);
							} else {
								paintArea(paintArea, isSameColor ?
										Color.WHITE : currentColor, false, history, null);
							}

						} else {
							paintArea(paintArea, isSameColor ?
											Color.WHITE : currentColor, false, history,
									null);
						}

					} catch (OutOfMemoryError e) {
						// Dropping Glide's memory cache frees room for later decodes; the error
						// goes to Crashlytics only when Fabric is initialized.
						Glide.get(PaintingView.this.context).clearMemory();
						e.printStackTrace();
						if (Fabric.isInitialized()) {
							Crashlytics.logException(e);
						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						if(Fabric.isInitialized()) {
							Crashlytics.logException(e);
						}
					}
				}// if else end
			}
		});
	}

	/**
	 * Identifies the painting for backup, save and color-record lookups; the focus-time load reads
	 * it, so it is set before the window gains focus.
	 */
	public void setId(String paintingId) {
		this.paintingId = paintingId;
	}

	/**
	 * The mode applies to the next tap and is stored in each history entry as its type.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Converts the drawable through BitmapUtil; a null result leaves the current line and gap
	 * images as they were.
	 */
	public void setLineImage(Drawable drawable) {
		Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
		if (bitmap != null) {
			lineImage = bitmap;
			lineImageWidth = lineImage.getWidth();
			try {
				// The gap image is a square ARGB_8888 bitmap whose sides equal the line image's
				// width, with the line image drawn at its top-left.
				gapImage = Bitmap.createBitmap(lineImage.getWidth(),
						lineImage.getWidth(),
						Bitmap.Config.ARGB_8888);
				Canvas gapCanvas = new Canvas(gapImage);
				gapCanvas.drawBitmap(lineImage, 0, 0, null);

			} catch (OutOfMemoryError e) {
				// If the copy fails, the error is reported and gapImage keeps its earlier value,
				// while lineImage already holds the new bitmap.
				e.printStackTrace();
				if (Fabric.isInitialized()) {
					Crashlytics.logException(e);
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (Fabric.isInitialized()) {
					Crashlytics.logException(e);
				}
			}
		}
	}

	/**
	 * Same as the Drawable overload but takes the bitmap directly; this is the path the focus-time
	 * load uses.
	 */
	public void setLineImage(Bitmap bitmap) {
		if (bitmap != null) {
			lineImage = bitmap;
			lineImageWidth = lineImage.getWidth();
			try {
				gapImage = Bitmap.createBitmap(lineImage.getWidth(),
						lineImage.getWidth(),
						Bitmap.Config.ARGB_8888);
				Canvas gapCanvas = new Canvas(gapImage);
				gapCanvas.drawBitmap(lineImage, 0, 0, null);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				if (Fabric.isInitialized()) {
					Crashlytics.logException(e);
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (Fabric.isInitialized()) {
					Crashlytics.logException(e);
				}
			}
		}
	}

	/**
	 * The file is the source the focus-time load reads, and its timestamp becomes the Glide
	 * signature, so a rewritten file is decoded again instead of being taken from cache.
	 */
	public void setLineImageCachFile(File file, long lastModified) {
		lineImageCacheFile = file;
		lineImageCacheTime = lastModified;
	}

	public Bitmap getLineImage() {
		return lineImage;
	}

	public Bitmap getPaintingImage() {
		return paintingImage;
	}

	/**
	 * Loads the images on the first focus gain only; once paintingImage exists, later focus
	 * changes return early. Without a cache file the host is told at once that the image failed.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			if (paintingImage != null) {
				return;
			}
			if(lineImageCacheFile == null) {
				if(changeListener != null) {
					changeListener.onImageFaile();
				}
				return;
			}

			final PaintingFileManager fileManager = PaintingFileManager
					.getInstance();

			getGlideRequests()
					.asBitmap()
					.load(lineImageCacheFile)
					.signature(new ObjectKey(String.valueOf(lineImageCacheTime)))
					.diskCacheStrategy(DiskCacheStrategy.DATA)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
							// setLineImage also rebuilds the gap image; paintingSize then follows
							// the line image's width.
							setLineImage(bitmap);
							paintingSize = lineImage.getWidth();

							try {
								// The painting comes from the first of these: a backup that exists
								// and passes verification, then a saved painting, then a blank
								// transparent bitmap paintingSize pixels square. A source that
								// exists but cannot be decoded makes the host report failure and
								// returns before any view is updated.
								if (fileManager.isBackupExistAndVerfiction(paintingId)) {
									Bitmap backupImage = fileManager.loadBackupPaintingImage(paintingId);
									if (backupImage != null) {
										// Copied to a mutable ARGB_8888 bitmap because paintArea
										// writes into it with setPixels.
										paintingImage = backupImage.copy(Bitmap.Config.ARGB_8888, true);

									} else {
										if (fileManager.isSaveExist(paintingId)) {
											Bitmap saveImage = fileManager.loadSavePaintingImage(paintingId);
											if (saveImage != null) {
												paintingImage = saveImage.copy(Bitmap.Config.ARGB_8888, true);

											} else {
												if (changeListener != null) {
													changeListener.onImageFaile();
												}
												return;
											}
										} else {
											paintingImage = Bitmap.createBitmap(paintingSize, paintingSize,
													Bitmap.Config.ARGB_8888);
										}
									}

								} else {
									if (fileManager.isSaveFileExist(paintingId)) {
										Bitmap saveImage = fileManager.loadSavePaintingImage(paintingId);
										if (saveImage != null) {
											paintingImage = saveImage.copy(Bitmap.Config.ARGB_8888, true);
										} else {
											if (changeListener != null) {
												changeListener.onImageFaile();
											}
											return;
										}
									} else {
										paintingImage = Bitmap.createBitmap(paintingSize, paintingSize,
												Bitmap.Config.ARGB_8888);
									}
								}

							} catch (OutOfMemoryError e) {
								// After an OutOfMemoryError the host is told, and the view setup
								// below still runs with whatever paintingImage holds.
								e.printStackTrace();
								if (Fabric.isInitialized()) {
									Crashlytics.logException(e);
								}
								if (changeListener != null) {
									changeListener.onImageFaile();
								}
							}

							lineImageView.setImageBitmap(lineImage);
							gapImageView.setImageBitmap(gapImage);
							paintingImageView.setImageBitmap(paintingImage);
							// Both values come from the line bitmap's width here, so the ratio
							// comes out as 1.0 after this load.
							scaleRatio = (float) lineImageWidth / paintingSize;
							// margin-top과 작가명 텍스트 높이를 반영해 이미지 최대 크기 계산
							artistText.measure(0, 0);
							int artistTextMeasuredHeight = artistText.getMeasuredHeight();
							int artistTextTopMargin = App.getContext().getResources()
									.getDimensionPixelSize(R.dimen.painting_artist_text_margin_top);
							// The image may use the view width, or the height minus the artist
							// text and its margin counted twice, whichever is smaller. Example: a
							// 1080 by 1600 view with a 20 pixel margin and 50 pixel text leaves
							// 1600 - 140 = 1460, so 1080 is used.
							int maxImageSize = getWidth() > (getHeight() - (artistTextTopMargin + artistTextMeasuredHeight) * 2) ?
									getHeight() - (artistTextTopMargin + artistTextMeasuredHeight) * 2 : getWidth();
							// Image pixels per view pixel at fit size; for a 2048-wide line image
							// and 1080 that is about 1.9. It is passed to initPinchScale, and the
							// layers then start at the manager's minimum scale.
							float proportion = (float) lineImageWidth / maxImageSize;
							touchManager.initPinchScale(proportion);

							touchManager.onScale(touchManager.getMinScale(), 0, 0);
							measuredWidth = getMeasuredWidth();
							measuredHeight = getMeasuredHeight();
						}

						@Override
						public void onLoadFailed(Drawable errorDrawable) {
							if (changeListener != null) {
								changeListener.onImageFaile();
							}
						}
					});
		}
	}
	/**
	 * Passes the rotation to the gesture manager only once init has bound the views; the tap
	 * handler reads the rotation from the activity, not from here.
	 */
	public void setRotateView(float rotate) {
		if(lineImageView != null && paintingImageView != null && touchView != null) {
			touchManager.rotateTest(rotate);
		}
	}
	/**
	 * Shown as "By " followed by the name; a null name appears as the text null.
	 */
	public void setTextArtist(String artist) {
		if(artistText != null) {
			StringBuilder artistBuilder = new StringBuilder();
			artistBuilder.append("By ");
			artistBuilder.append(artist);
			artistText.setText(artistBuilder.toString());
		}
	}
	/**
	 * Picking a plain color drops the palette, so pattern and gradient data from an earlier choice
	 * is neither applied nor recorded with it.
	 */
	public void setCurrentColor(int color) {
		this.currentColor = color;
		this.currentPalette = null;
	}

	/**
	 * Set after setCurrentColor when a gradient or pattern is chosen, since setCurrentColor clears
	 * it.
	 */
	public void setCurrentPaletteColor(PaletteColor palette) {
		this.currentPalette = palette;
	}

	/**
	 * Keeps the palette when the id matches ignoring case; otherwise it replaces the palette with
	 * one holding only the pattern id, dropping its colors. patternBitmap is cleared either way,
	 * so the next pattern tap reloads the image.
	 */
	public void setCurrentPalettePattern(String patternResourceName) {
		if (currentPalette == null) {
			currentPalette = new PaletteColor();
			currentPalette.patternResourceId = patternResourceName;
		} else {
			if (currentPalette.patternResourceId == null
					|| !currentPalette.patternResourceId.equalsIgnoreCase(patternResourceName)) {
				currentPalette = new PaletteColor();
				currentPalette.patternResourceId = patternResourceName;
			}
		}
		patternBitmap = null;
	}

	/**
	 * Reads the last gallery pattern id; with none stored, nothing changes. The cached gallery
	 * bitmap is dropped only when the id differs, so repeating the same id keeps the loaded image.
	 */
	public void setCurrentPalettePatternGallery() {
		PaintingFileManager fileManager = PaintingFileManager.getInstance();
		String patternId = fileManager.lastPatternGalleryId();
		if(patternId != null) {
			if(currentPalette == null) {
				currentPalette = new PaletteColor();
				currentPalette.patternGalleryId = patternId;
				patternGalleryBitmap = null;
			} else {
				if(currentPalette.patternGalleryId == null
						|| !currentPalette.patternGalleryId.equalsIgnoreCase(patternId)) {
					currentPalette = new PaletteColor();
					currentPalette.patternGalleryId = patternId;
					patternGalleryBitmap  = null;
				}
			}
		}
	}

	/**
	 * Undo starts from the newest entry when nothing is undone, then steps back one entry per call
	 * and stops at entry 0. With three entries and historyIndex -1, the calls pick 2, then 1, then
	 * 0, and a fourth call returns. historyIndex moves only once restoreArea has painted, which
	 * for a Glide pattern load happens later in its callback.
	 */
	public void goUndo() {
		if (historyList != null && historyList.size() > 0) {

			int index = -1;
			if (historyIndex < 0) {
				index = historyList.size() - 1;
				if (index < 0) {
					return;
				}
			} else {
				if (historyIndex <= 0) {
					return;
				} else {
					index = historyIndex - 1;
				}
			}

			if (index < historyList.size()) {
				final PaintAreaHistory history = historyList.get(index);
				if (history != null) {
					try {
						// The area is found again from the stored touch point, and touchX/touchY
						// are restored so gradients and the saved record use the original point.
						final PaintArea area = paintingManager.findPaintArea(
								history.touchX, history.touchY);
						if(area == null)
							return;

						touchX = history.touchX;
						touchY = history.touchY;
						restoreArea(area, history, index);

					} catch (OutOfMemoryError e) {
						Glide.get(context).clearMemory();
						e.printStackTrace();
						if (Fabric.isInitialized()) {
							Crashlytics.logException(e);
						}
					}
				}
			}
		}


	}

	/**
	 * Paints an area back to the before fields of a history entry (loading a pattern first), then
	 * moves historyIndex to newIndex.
	 */
	private void restoreArea(final PaintArea area, final PaintAreaHistory history, final int newIndex) {
		try {
			// undo 처리할때 패턴은 bitmap객체 생생해서 전송해야한다
			if (history.beforePatternResourceId != null) {
				// A before pattern is first decoded to a bitmap. Painting and the index move wait
				// for the Glide callback, and a failed load leaves both unchanged.
				getGlideRequests().asBitmap()
						.load(history.beforePatternResourceId)
						.diskCacheStrategy(DiskCacheStrategy.DATA)
						.into(new SimpleTarget<Bitmap>(1440, 1440) {
							@Override
							public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
								try {
									paintArea(area, history.beforeColor, true, history, bitmap);
									historyIndex = newIndex;
								} catch (OutOfMemoryError e) {
										GlideUtils.get(PaintingView.this.context).clearMemory();
										e.printStackTrace();
										if (Fabric.isInitialized()) {
											Crashlytics.logException(e);
										}
									} finally {
										if(changeListener != null) {
											changeListener.onPatternDownloadImageEnd();
										}
									}

								}

								@Override
								public void onLoadStarted(Drawable placeholder) {
									if (changeListener != null) {
										changeListener.onPatternDownloadImageStart();
									}
									super.onLoadStarted(placeholder);
								}

								@Override
								public void onLoadFailed(Drawable errorDrawable) {
									if (changeListener != null) {
										changeListener.onPatternDownloadImageError();
									}
									super.onLoadFailed(errorDrawable);
								}
							});
				} else if (history.beforePatternGalleryId != null) {
					// A gallery pattern is read from storage at once; if it cannot be read, the
					// area is left as is and historyIndex does not move.
					PaintingFileManager fileManager = PaintingFileManager.getInstance();
					Bitmap bitmap = fileManager.loadSavePatternImage(history.beforePatternGalleryId);
					if(bitmap != null) {
						paintArea(area, history.beforeColor, true, history, bitmap);
						historyIndex = newIndex;
					}

				}
				else {
					// Plain color and gradient states need no bitmap, since paintArea rebuilds
					// gradients from the stored colors.
					paintArea(area, history.beforeColor, true, history, null);
					historyIndex = newIndex;
				}
		} catch (OutOfMemoryError e) {
			Glide.get(context).clearMemory();
			e.printStackTrace();
			if (Fabric.isInitialized()) {
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * Searches newest first for this area's entry, skipping undone entries at or after
	 * historyIndex. With historyIndex 2 only entries 1 and 0 are checked; with -1 all are. Returns
	 * null when the area has no live entry.
	 */
	private PaintAreaHistory findHistory(int areaId) {
		if (historyList != null && historyList.size() > 0) {
			int size = historyList.size() - 1;
			for (int i = size; i >= 0; i--) {
				if (historyIndex == -1 || i < historyIndex) {
					PaintAreaHistory history = historyList.get(i);
					if (history != null && history.areaId == areaId) {
						return history;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds the entry for a paint step: its mode, area, touch point and new color, with before
	 * fields copied from beforeHistory's result, or white and type 11 when the area has no entry
	 * yet.
	 */
	private void recordHistory(PaintArea area, int color, PaintAreaHistory beforeHistory) {

		if(historyList != null) {
			int TOTAL_HISTORY_SIZE = 1800;
			PaintAreaHistory history = new PaintAreaHistory();
			history.type = type; // 채색 타입
			history.areaId = area.id;
			history.touchX = touchX;
			history.touchY = touchY;
			// A pattern id equal to the one already in beforeHistory is stored as null, so an
			// entry marks a pattern as applied only when it differs from the area's last one.
			if(currentPalette != null) {
				if(beforeHistory != null) {
					if(beforeHistory.patternResourceId != null
							&& beforeHistory.patternResourceId.equalsIgnoreCase(currentPalette.patternResourceId)) {
						history.patternResourceId = null;
					} else {
						history.patternResourceId = currentPalette.patternResourceId;
					}
					if(beforeHistory.patternGalleryId != null
							&& beforeHistory.patternGalleryId.equalsIgnoreCase(currentPalette.patternGalleryId)) {
						history.patternGalleryId = null;
					} else {
						history.patternGalleryId = currentPalette.patternGalleryId;
					}
				} else {
					history.patternResourceId = currentPalette.patternResourceId;
					history.patternGalleryId = currentPalette.patternGalleryId;
				}
				// 그레이디언트 2개에 대한 색상코드
				history.gradientColors = currentPalette.intColors;
			}

			history.color = color;
			history.beforeColor = beforeHistory != null ? beforeHistory.color
					: Color.WHITE;
			history.beforeType = beforeHistory != null ? beforeHistory.type : 11;
			history.beforeGradientColors = beforeHistory != null ? beforeHistory.gradientColors : null;
			// undo 처리할때 패턴찾기위해
			history.beforePatternResourceId = beforeHistory != null ? beforeHistory.patternResourceId : null;
			history.beforePatternGalleryId = beforeHistory != null ? beforeHistory.patternGalleryId : null;

			// A new step discards the undone tail, from historyIndex to the end, before appending,
			// and then resets historyIndex to -1. At the 1800 cap the oldest entry is removed
			// first; with 1800 entries and nothing undone, entry 0 goes and the size stays 1800.
			int historySize = historyList.size();
			if(historySize < TOTAL_HISTORY_SIZE) {
				if(historyIndex > -1) {
					for (int i = historyList.size() - 1; i >= historyIndex; i--) {
						historyList.remove(i);
					}
					historyList.add(history);
					historyIndex = -1;
				} else {
					historyList.add(history);
					historyIndex = -1;
				}

			} else {
				if(historyIndex > -1) {
					for (int i = historyList.size() - 1; i >= historyIndex; i--) {
						historyList.remove(i);
					}
					if(historyList.size() < TOTAL_HISTORY_SIZE) {
						historyList.add(history);
						historyIndex = -1;
					} else {
						historyList.remove(0);
						historyList.add(history);
						historyIndex = -1;
					}


				} else {
					if(historySize > -1) {
						historyList.remove(0);
						historyList.add(history);
						historyIndex = -1;

					}
				}
			}
		}
	}

	/**
	 * Serializes the whole list with Gson, undone tail included.
	 */
	public String getHistory() {
		Gson gson = new Gson();
		return gson.toJson(historyList);
	}

	/**
	 * Returns the list itself, so changes made by the caller affect undo state.
	 */
	public ArrayList<PaintAreaHistory> getSaveHistory() {
		return historyList;
	}

	/**
	 * Persists the area's current fill as a PaintAreaColor for types 11 to 15 and ignores any
	 * other type. The stored type is "GL" for linear, "GR" for radial, "CG" for both pattern modes
	 * and empty for plain color. It falls back to empty with the plain color when a gradient has
	 * no colors or a pattern has no name.
	 */
	private void saveColorRecord(int type, PaintArea area,
			int color, String patternName, int[] intColors) {

		if (type == 11 ||
				type == 12
				|| type == 13
				|| type == 14
				|| type == 15) {

			String main_type = "";
			if (type == 12) {
				main_type = "GL";
			} else if (type == 13) {
				main_type = "GR";
			} else if(type == 14
					|| type == 15) {
				main_type = "CG";
			}

			if (area != null) {
				PaintAreaColor areaColor = new PaintAreaColor.Builder()
						.build(paintingId, area.id);
				if (main_type.equalsIgnoreCase("GL")
						|| main_type.equalsIgnoreCase("GR")) {
					// Gradients store the touch offset from the area's corner; a touch at (150,
					// 90) in an area at (100, 60) stores (50, 30).
					areaColor.poX = touchX - area.posX;
					areaColor.poY = touchY - area.posY;
					if (intColors != null) {
						areaColor.beginColorDecimal = ColorConverter
								.colorIntToDecimal(intColors[0]);
						areaColor.endColorDecimal = ColorConverter
								.colorIntToDecimal(intColors[1]);
					} else {
						areaColor.beginColorDecimal = ColorConverter
								.colorIntToDecimal(color);
						main_type = "";
					}

				} else if (main_type.equalsIgnoreCase("CG")) {

					// Pattern records keep -1 in the unused position and end-color fields and rely
					// on patternId.
					areaColor.poX = -1;
					areaColor.poY = -1;
					areaColor.endColorDecimal = -1;
					areaColor.patternId = patternName;

					if (patternName == null || patternName.length() == 0) {
						areaColor.beginColorDecimal = ColorConverter
								.colorIntToDecimal(color);
						main_type = "";
					} else {
						areaColor.beginColorDecimal = -1;
					}
				} else {
					areaColor.poX = -1;
					areaColor.poY = -1;
					areaColor.beginColorDecimal = ColorConverter
							.colorIntToDecimal(color);
					areaColor.endColorDecimal = -1;
				}
				areaColor.type = main_type;
				areaColor.paintingId = paintingId;
				areaColor.areaIndex = area.id;
				areaColor.save();
			}// area null check end
		}
	}
	/**
	 * 채색영역에 색상, 그레이디언트 또는 패턴을 칠한다
	 * @param {PaintArea} area - 채색영역 객체
	 * @param {int} color - 기본 color
	 * @param {boolean} isUndo - undo 모드
	 * @param {PaintAreaHistory} historyInfo - 해당영역 히스토리
	 * @param {Bitmap} undoPatternBitmap - undo 모드일때 패턴 객체
	 * */
	private void paintArea(PaintArea area, int color, boolean isUndo, PaintAreaHistory historyInfo, Bitmap undoPatternBitmap) {
		// paintingImage is read below without a check, so it is loaded before any call gets here.
		if(paintingImageView == null)
			return;

		// The area's box is converted to painting pixels by dividing by scaleRatio; with ratio 2,
		// an area 200 wide at x 400 covers 100 pixels from x 200. Only this box is read, changed
		// and written back.
		int width = (int)(area.width / scaleRatio);
		int height = (int)(area.height / scaleRatio);
		int x = (int)(area.posX / scaleRatio);
		int y = (int)(area.posY / scaleRatio);
		int[] pixels = new int[width * height];

		paintingImage.getPixels(pixels, 0, width, x, y,
				width, height);
		if(isUndo == false) {

			boolean isUsePattern = false;
			String patternName = null;
			Bitmap patternBmp = null;
			int[] tmpPatterns = null;
			// The default pair matches the picked color with a fixed second color; the gradient
			// modes replace it with the palette's colors when a palette is set.
			int[] intColors = {color, 0xFF008080};
			if (type == 12) { // 선형 그레이디언트
				isUsePattern = true;
				if(currentPalette != null) {
					intColors = currentPalette.intColors;
				}
				patternBmp = createLinearGradient(width, height, x, y, intColors);

			} else if (type == 13) { // 원형 그레이디언트
				isUsePattern = true;
				if(currentPalette != null) {
					intColors = currentPalette.intColors;
				}
				patternBmp = createRadialGradient(width, height, x, y, intColors);
			} else if(type == 14) { // 패턴
				// An area whose last entry already holds this pattern id is cleared to white
				// instead, so a second tap with the same pattern removes it. With no palette, the
				// area gets the plain color.
				if(currentPalette != null) {
					if (historyInfo == null || historyInfo.patternResourceId == null ||
							!historyInfo.patternResourceId.equalsIgnoreCase(currentPalette.patternResourceId)) {
						isUsePattern = true;
						patternName = currentPalette.patternResourceId;
					} else {
						isUsePattern = false;
						patternBmp = null;
						color = Color.WHITE;
					}
				}

			}else if(type == 11) { // default color mode
				isUsePattern = false;
				patternBmp = null;

			}else if(type == 15) { // 패턴 갤러리
				// Gallery mode uses the pattern only once the gallery bitmap is loaded; otherwise
				// isUsePattern stays false and the area gets the plain color.
				if(patternGalleryBitmap != null) {
					if(historyInfo == null || historyInfo.patternGalleryId == null
							|| !historyInfo.patternGalleryId.equalsIgnoreCase(currentPalette.patternGalleryId)) {
						isUsePattern = true;
						patternName = currentPalette.patternGalleryId;
					} else {
						isUsePattern = false;
						patternBmp = null;
						color = Color.WHITE;
					}
				}

			}


			// Pattern images are read at the area's own position, so patterns line up across the
			// whole painting, and an area beyond the pattern's bounds is left unpainted with
			// nothing recorded. Gradient bitmaps are built at area size and read from their
			// origin.
			if(isUsePattern) {
				tmpPatterns = new int[width * height];
				if(type == 14) {
					if(x + width > patternBitmap.getWidth() || y + height > patternBitmap.getHeight()) {
						return;
					}
					patternBitmap.getPixels(tmpPatterns, 0, width, x, y, width, height);

				} else if(type == 15) {
					if(x + width > patternGalleryBitmap.getWidth()
							|| y + height > patternGalleryBitmap.getHeight()) {
						return;
					}
					patternGalleryBitmap.getPixels(tmpPatterns, 0, width, x, y, width, height);
				} else {
					patternBmp.getPixels(tmpPatterns, 0, width, 0, 0, width,
							height);
				}
			}
			// Each pixel in the box is mapped back to the area mask by multiplying by scaleRatio;
			// only pixels whose mask entry is true change, so neighbours inside the box keep their
			// color. With ratio 1 and width 100, pixel 250 maps to column 50, row 2, mask index 50
			// + 2 × area.width. The loop stops once an index passes the mask's end.
			for (int i = 0; i < pixels.length; i++) {
				int transX = (int)((i % width) * scaleRatio);
				int transY = (int)((i / width) * scaleRatio);
				int idx = transX + transY * area.width;
				if(idx >= area.paints.length)
					break;

				if(area.paints[idx]) {
					if(isUsePattern) {
						pixels[i] = tmpPatterns[i];
					} else {
						pixels[i] = color;
					}
				}
			}
			// History is recorded before the database save, and both use the final color, which
			// may be white after a toggle.
			recordHistory(area, color, historyInfo); // 채색기록
			saveColorRecord(type, area, color, patternName, intColors); //채색기록 db저장
			// The temporary gradient bitmap is recycled once its pixels are copied; the pattern
			// caches are kept for later taps.
			if (patternBmp != null) {
				patternBmp.recycle();
			}
		} else {
			// Undo or redo paints the entry's before state: a supplied pattern bitmap, a gradient
			// rebuilt from the before colors, or else beforeColor. Without an entry nothing
			// changes here, yet the box is still written back and the host notified.
			if(historyInfo != null) { // undo작업이면 해당영역 기록찾아서 색상처리
				Bitmap patternBmp = null;
				String patternName = "";
				if (historyInfo.beforePatternResourceId != null) {
					patternName = historyInfo.beforePatternResourceId;
					patternBmp = undoPatternBitmap;
				} else if(historyInfo.beforePatternGalleryId != null) {
					patternName = historyInfo.beforePatternGalleryId;
					patternBmp = undoPatternBitmap;
				} else if(historyInfo.beforeGradientColors != null) {
					// Earlier gradients are rebuilt from the stored colors, linear or radial as the
					// area's earlier type says.
					if (historyInfo.beforeType == 12) {
						patternBmp = createLinearGradient(width, height, x, y,
								historyInfo.beforeGradientColors);
						patternName = "";
					} else {
						patternBmp = createRadialGradient(width, height, x, y,
								historyInfo.beforeGradientColors);
						patternName = "";
					}
				}
				int[] tmpPatterns = null;
				if(patternBmp != null) {
					tmpPatterns = new int[width * height];
					if (historyInfo.beforePatternResourceId != null
							|| historyInfo.beforePatternGalleryId != null) {
						// Pattern bitmaps are sampled at the area's position and gradients from
						// their own origin, matching the forward path.
						patternBmp.getPixels(tmpPatterns, 0, width, x, y, width, height);
					} else {
						patternBmp.getPixels(tmpPatterns, 0, width, 0, 0, width,
								height);
					}
				}

				for (int i = 0; i < pixels.length; i++) {
					int transX = (int)((i % width) * scaleRatio);
					int transY = (int)((i / width) * scaleRatio);
					int idx = transX + transY * area.width;
					if(idx >= area.paints.length)
						break;
					if(area.paints[idx]) {
						if (tmpPatterns != null) {
							pixels[i] = tmpPatterns[i];
						} else {
							pixels[i] = historyInfo.beforeColor;
						}
					}
				}

				// The record is saved under the entry's before type, so the stored fill matches
				// what was just restored.
				saveColorRecord(historyInfo.beforeType, area, color, patternName,
						historyInfo.beforeGradientColors);

			}
		}

		// Writing back the box and invalidating shows the change; onChange fires on every call
		// that gets this far.
		paintingImage.setPixels(pixels, 0, width, x, y,
				width, height);
		if(changeListener != null) {
			changeListener.onChange();
		}
		paintingImageView.invalidate();
	}

	/**
	 * Draws a GradientDrawable across a new bitmap the size of the area box, in the direction
	 * gradientOrientation picks from the tap.
	 */
	private Bitmap createLinearGradient(int width, int height, int x, int y, int[] intColors) {
		GradientDrawable gd = new GradientDrawable(
				gradientOrientation(width, height, x, y), intColors);

		gd.setSize(width, height);
		Bitmap bmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		gd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		gd.draw(canvas);
		return bmp;
	}

	/**
	 * Chooses the gradient direction from where touchX/touchY lie in the area box, so the gradient
	 * runs toward the tapped side. Example: a box at (0, 0) sized 200 by 100 has its center at
	 * (100, 50); a tap at (30, 20) falls in the top-left quarter, giving BR_TL. TL_BR is the
	 * default.
	 */
	private GradientDrawable.Orientation gradientOrientation(int width, int height, int x, int y) {
		GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TL_BR;
		int fromLeft = touchX;
		int fromTop = touchY;
		int centerX = (x + width / 2);
		int centerY = (y + height / 2);

		if (fromLeft >= 0 && fromLeft <= centerX) { //left
			if (fromTop >= 0 && fromTop <= centerY) { // left top
				if(fromLeft <= (x + width / 4)) {
					if(fromTop <= (y + height / 4)) {
						orientation = GradientDrawable.Orientation.BR_TL;
					} else {
						orientation = GradientDrawable.Orientation.RIGHT_LEFT;
					}
				} else  {
					orientation = GradientDrawable.Orientation.BOTTOM_TOP;
				}

			} else { // bottom
				if(fromLeft <= (x + width / 4)) {
					if(fromTop >= centerY && fromTop <= (centerY + height / 4) ) {
						orientation = GradientDrawable.Orientation.RIGHT_LEFT;
					} else {
						orientation = GradientDrawable.Orientation.TR_BL;
					}
				} else {
					orientation = GradientDrawable.Orientation.TOP_BOTTOM;
				}
			}
		} else if(fromLeft >= centerX && fromLeft <= (centerX + width / 4)) { // center X && center Center
			if (fromTop >= 0 && fromTop <= centerY) { // top
				orientation = GradientDrawable.Orientation.BOTTOM_TOP;
			} else {
				orientation = GradientDrawable.Orientation.TOP_BOTTOM;
			}

		} else {// right
			if (fromTop >= 0 && fromTop <= centerY) { //topright
				if(fromTop <= (y + height / 4)) {
					orientation = GradientDrawable.Orientation.BL_TR;
				} else {
					orientation = GradientDrawable.Orientation.LEFT_RIGHT;
				}

			} else { //bottom
				if(fromTop <= (centerY + height / 4)) {
					orientation = GradientDrawable.Orientation.LEFT_RIGHT;
				} else {
					orientation = GradientDrawable.Orientation.TL_BR;
				}
			}
		}
		return orientation;
	}

	/**
	 * Centers a radial gradient on the tap, relative to the box, and sets its radius to the box
	 * diagonal, so the colors spread across the whole box from any center inside it; a 300 by 400
	 * box gives radius 500. CLAMP holds the last color past the radius.
	 */
	private Bitmap createRadialGradient(int width, int height, int x, int y, int[] colors) {

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		double distance = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
		RadialGradient radialGradient = new RadialGradient(touchX - x, touchY
				- y, (int) distance, colors, null, Shader.TileMode.CLAMP);

		paint.setShader(radialGradient);
		canvas.drawRect(0, 0, width, height, paint);
		return bitmap;

	}

	/**
	 * Frees Glide's memory cache for this context when the host asks.
	 */
	public void glideClearMemory() {
		if(context != null) {
			Glide.get(context).clearMemory();
		}
	}

	public void setOnPaintingChangeListener(PaintingChangeListener listener) {
		changeListener = listener;
	}

	public void destoryImage() {
	}

	/**
	 * Paints again the step that the last undo took back; each further call takes the next undone
	 * step, until none is left.
	 */
	public void goRendo() {
		// Redo is possible only while an undo is in effect, that is while historyIndex points at
		// an undone entry.
		if (historyIndex < 0 || historyIndex >= historyList.size()) {
			return;
		}
		PaintAreaHistory step = historyList.get(historyIndex);
		PaintArea area = paintingManager.findPaintArea(step.touchX, step.touchY);
		if (area == null) {
			return;
		}
		// The step's own result goes into the before fields, which restoreArea paints.
		PaintAreaHistory redo = new PaintAreaHistory();
		redo.beforeType = step.type;
		redo.beforeColor = step.color;
		redo.beforeGradientColors = step.gradientColors;
		redo.beforePatternResourceId = step.patternResourceId;
		redo.beforePatternGalleryId = step.patternGalleryId;
		touchX = step.touchX;
		touchY = step.touchY;
		// After repainting, historyIndex moves to the next undone entry, or to -1 after the last
		// one. With 4 entries and historyIndex 2, redo repaints entry 2 and sets the index to 3;
		// the next redo repaints entry 3 and sets it to -1.
		restoreArea(area, redo, historyIndex + 1 < historyList.size() ? historyIndex + 1 : -1);
	}
}

/*
 * Loads an image file into a Bitmap, downsampling large images, then resizes and rotates it, draws
 * stamps and pen strokes on it and writes it out. The constructor only stores the path. decodeFile
 * measures the file's bounds, picks a sample size, decodes, and stores the bitmap together with
 * the format, extension and MIME type that getFormat derives from the path. The resize and save
 * methods work on that stored bitmap, and the temp-file helpers build names from the extension
 * getFormat set. Static helpers resolve a content Uri to a file path and create or purge the temp
 * folders on external storage, or in app storage when external storage is not mounted.
 */
package com.fc2.fc2blog.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore.Images;

import com.fc2.fc2blog.common.CommonAppDef.RET_CODE;
import com.fc2.fc2blog.data.Pen;
import com.fc2.fc2blog.data.StampPoint;
import com.fc2.fc2blog.data.filter.OpenCVUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 画像の編集周り
 * 
 */
public class ImageManager {

	/**
	 * Target pixel count (786,432) that computeInSampleSize divides by; it is lower than
	 * MAX_VALUE, so a downsampled huge image ends up well under the huge-image limit.
	 */
	private static final int MAX_RESOLUTION = 1024 * 768;
	
	/** これを超える画素数は巨大画像として扱う */
	public static final int MAX_VALUE = 1024 * 1024;

	/** 画像ファイルの検索用factor */
	public static final String WHEREE_PIC = String.format("%s = 'image/jpeg' or %s = 'image/png'", Images.ImageColumns.MIME_TYPE, Images.ImageColumns.MIME_TYPE);
	/**
	 * Selection clause matching media rows whose MIME type is GIF, built the same way as
	 * WHEREE_PIC.
	 */
	public static final String WHEREE_DECO = String.format("%s = 'image/gif'", Images.ImageColumns.MIME_TYPE);

	/** ギャラリーに通知用のIntent */
	private static Intent galleryIntent;

	/** 待ったをする画素数 */
	public static int THRESHOLD_SIZE = 600;

	/** ファイル名生成用 */
	private static final DateFormat sFileLabel = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");

	public static float sDecisionRotate = 0;

	/** ベースのBitmap */
	private Bitmap mBitmap;

	/** ベースのBitmapの各幅 */
	private int mBitmapWidth;

	/** ベースのBitmapの各高さ */
	private int mBitmapHeight;

	/** 元画像の幅 */
	private int mOriginalWidth;

	/** 元画像の高さ */
	private int mOriginalHeight;

	/**
	 * Starts at 1 and is only raised by decode or resize failures; it persists, so later decodes
	 * on this instance reuse the larger factor.
	 */
	private int mInSampleSize;

	/** ベースのBitmapの画像フォーマット */
	private CompressFormat mImageType;

	/** ベースのBitmapのファイルパス */
	private String mBitmapPath;

	/** ベースのBitmapのファイルの拡張子 */
	private String mExtention;
	
	/**
	 * Defaults to JPEG and is overwritten by each getFormat call.
	 */
	private String mMimeType;

	/**
	 * コンストラクタ
	 * 
	 * 画像を読み出す
	 * デコードに関しては、まだ
	 * 
	 * @param path   File.getAbsolutePath()で取れる文字列
	 */
	public ImageManager(String path) {
		// No decoding happens here; sizes stay zero until measureOriginalSize or decodeFile runs.
		Logger.i("", "+ ImageManager(String) : path = " + path);
		mInSampleSize = 1;
		mBitmap = null;
		mImageType = null;
		mMimeType = "image/jpeg"; 
		mBitmapPath = path;
	}

	/**
	 * ギャラリーに更新されたことを通知する
	 * 
	 * 
	 * @param context Context
	 */
	@Deprecated
	public static void updateGalley(Context context) {
		Logger.d("", "+ updateGally(Context)");

		// Built lazily, pointing at the external storage root.
		if (galleryIntent == null) {
			galleryIntent = new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://".concat(Environment.getExternalStorageDirectory().toString())));
		}
		context.sendBroadcast(galleryIntent);
	}

	/**
	 * 引数がGIFファイルかどうかをチェックする
	 * 
	 * 
	 * @param path ファイル名
	 * @return  GIFファイルならtrue
	 */
	public static boolean isGif(String path) {
		Logger.d("", "+ isGif(String)");

		// A null path gives false; the match ignores case and is anchored at the end, so "a.GIF"
		// is true and "a.gif.png" is false.
		boolean ret = false;
		if (path != null) {
			Pattern pattern = Pattern.compile("\\.[Gg][Ii][Ff]$");
			Matcher m = pattern.matcher(path);
			ret = m.find();
		}
		return ret;
	}

	/**
	 * 拡張子から保存時に使用するCompressFormatを判断する
	 * 
	 *
	 * @param filename String
	 * @return  CompressFormat
	 */
	public CompressFormat getFormat(String filename) {
		Logger.d("", "+ getFormat(String)");

		// Unknown extensions fall back to JPEG; each call also resets mExtention and mMimeType as
		// side effects.
		CompressFormat format = CompressFormat.JPEG;

		mExtention = "jpg";
		mMimeType = "image/jpeg";
		// Matches both ".jpg" and ".jpeg" in any letter case.
		if (Pattern.compile("\\.[Jj][Pp][Ee]?[Gg]$").matcher(filename).find()) {
			// jpeg
			Logger.d("", "  jpeg file");
			format = CompressFormat.JPEG;
		} else if (Pattern.compile("\\.[Pp][Nn][Gg]$").matcher(filename).find()) {
			// png
			Logger.d("", "  png file");
			mExtention = "png";
			mMimeType = "image/png";
			format = CompressFormat.PNG;
		} else if (Pattern.compile("\\.[Gg][Ii][Ff]$").matcher(filename).find()) {
			// gifはPNGとして保存する
			Logger.d("", "  gif file");
			// GIF keeps its own extension and MIME type but is compressed as PNG, since the
			// compress format is PNG here.
			mExtention = "gif";
			mMimeType = "image/gif";
			format = CompressFormat.PNG;
		} else {
			Logger.d("", "  unknown format");
		}
		return format;
	}

	/**
	 * 編集用のBitmapと保存時に使用する拡張子を設定する
	 * 
	 * 
	 * @param bmp Bitmap
	 * @param filename String
	 */
	private void setChooseImg(Bitmap bmp, String filename) {
		Logger.d("", "- setChooseImg(Bitmap, String) : filename = " + filename);

		// Width and height come from the decoded, possibly downsampled bitmap, not from the file's
		// original dimensions.
		mBitmap = bmp;
		mImageType = getFormat(filename);
		mBitmapWidth = mBitmap.getWidth();
		mBitmapHeight = mBitmap.getHeight();
	}

	public void measureOriginalSize() {
		// Reads only the image bounds, without allocating pixels, and skips the read once both
		// dimensions are nonzero.
		if (mOriginalWidth == 0 || mOriginalHeight == 0) {
			Logger.d("", "+ measureOriginalSize()");

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mBitmapPath, opt);
			mOriginalWidth = opt.outWidth;
			mOriginalHeight = opt.outHeight;
			Logger.d("", "  bitmap size [" + mOriginalWidth + " x " + mOriginalHeight + "]");
		}
	}

	/**
	 * BitmapFactory.decodeFileするためにinSampleSizeをはじき出す
	 * 
	 * @param width 幅
	 * @param height 高さ
	 * @param length 画素数
	 * @return inSampleSize
	 */
	private int computeInSampleSize(int width, int height, int length) {
		Logger.d("", "- computeInSampleSize(int, int, int)");
		Logger.d("", "  size = [" + width + " x " + height + "]" + ", length = " + length);


		int inSampleSize = 1;
		// Example: 4000x3000 = 12,000,000 px; factor = 12,000,000 / 786,432 ≈ 15.26; sqrt ≈ 3.91;
		// +1 and truncation gives 4, so about 1000x750 = 750,000 px is decoded.
		int originalResolution = width * height;
		if (MAX_RESOLUTION < originalResolution) {
			double factor = (double)originalResolution / MAX_RESOLUTION;
			inSampleSize = (int) (Math.sqrt(factor) + 1);
		}

		Logger.d("", "  in sample size = " + inSampleSize);
		return inSampleSize;
	}

	/**
	 * 画像を読む
	 */
	public RET_CODE decodeFile() {
		Logger.d("", "+ decodeFile()");
		return decodeFile(true);
	}
	
	/**
	 * 画像を読む(常に開放出来るとは限らない)
	 * 
	 * @param nocheck falseなら巨大画像は読み込まずRET_FILESIZE_OVERを返す
	 */
	public RET_CODE decodeFile(boolean nocheck) {
		Logger.d("", "+ decodeFile(boolean)");

		RET_CODE ret = RET_CODE.RET_NG;
		// Without a path nothing can be measured or decoded.
		if (mBitmapPath == null) {
			Logger.e("", "  path = null.");
			return RET_CODE.RET_IMAGE_FAILED;
		}
		measureOriginalSize();

		// Images over MAX_VALUE (1,048,576 px) are either refused or given at least the sample size
		// from computeInSampleSize; smaller images keep the current mInSampleSize.
		if (MAX_VALUE < mOriginalWidth * mOriginalHeight) {
			// 巨大画像はnocheckがfalseならメッセージ出す
			if (!nocheck) {
				// Huge-image refusal happens only when the caller asked for the size check.
				return RET_CODE.RET_FILESIZE_OVER;
			} else {
				// 巨大画像の場合は縮小して読み込む
				Logger.d("", "  large image & no check");
				// Math.max keeps any factor already raised by an earlier failure; for 4000x3000
				// this yields at least 4.
				mInSampleSize = Math.max(mInSampleSize, computeInSampleSize(mOriginalWidth, mOriginalHeight, THRESHOLD_SIZE));
			}
		}

		BufferedInputStream in = null;
		try {
			BitmapFactory.Options opt = new Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = mInSampleSize;
			// Purgeable pixels let the system reclaim memory on older platforms.
			opt.inPurgeable = true;

			// 現在のを解放
			recycle();

			// 試しに生成してみる
			in = new BufferedInputStream(new FileInputStream(mBitmapPath), 8192);
			Bitmap bmp = BitmapFactory.decodeStream(in ,null, opt);
			if (bmp == null) {
				// A null decode at full size is retried once at sample size 2. The retry goes
				// through decodeFile(), which passes true, so it never returns RET_FILESIZE_OVER.
				if (mInSampleSize == 1) {
					mInSampleSize++;
					return decodeFile();
				} else {
					return RET_CODE.RET_IMAGE_FAILED;
				}
			}
			// 出来たのであれば、 セットする
			setChooseImg(bmp, mBitmapPath);
			return RET_CODE.RET_OK;
		} catch (OutOfMemoryError e) {
			Logger.e("", "  OutOfMemoryError");
			e.printStackTrace();
			System.gc();
			// Sample sizes 1 and 2 become 16 and 32 and are retried once; 4 or more, or a second
			// failure (16 to 256), exceeds 32 and gives RET_IMAGE_FAILED.
			mInSampleSize = mInSampleSize * 16;
			if (32 < mInSampleSize) {
				Logger.d("", "  RET_IMAGE_FAILED");
				return RET_CODE.RET_IMAGE_FAILED;
			} else {
				// Gives the collector a brief pause before the retry.
				SystemClock.sleep(10);
				return decodeFile();
			}
		} catch (Error e) {
			e.printStackTrace();
			System.gc();
			return RET_CODE.RET_IMAGE_FAILED;
		} catch (FileNotFoundException e) {
			return RET_CODE.RET_NG;
		} finally {
			// Each recursive retry opens its own stream, and each one is closed here as its call
			// unwinds.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 引数で示す幅と高さに収まるように画像をリサイズする(回転)
	 * 
	 * 
	 * @param areaWidth 幅
	 * @param areaHeight 高さ
	 * @param rotate 回転
	 * @return リサイズしたBitmap
	 */
	public Bitmap resize(float areaWidth, float areaHeight, float rotate) {
		Logger.d("", "+ resize(" + areaWidth + ", " + areaHeight + ", " + rotate + ")");

		// Falls back to the measured file size when no decode has set the bitmap dimensions.
		if (mBitmapWidth == 0) {
			mBitmapWidth = mOriginalWidth;
		}
		if (mBitmapHeight == 0) {
			mBitmapHeight = mOriginalHeight;
		}

		float scale = getFitScale(mBitmapWidth, mBitmapHeight, (int) areaWidth, (int) areaHeight);
		Matrix matrix = new Matrix();
		// getFitScale returns 0 for any non-positive size; scaling is then skipped and only the
		// rotation is applied.
		if (0 < scale) {
			matrix.postScale(scale, scale);
		}
		matrix.postRotate(rotate);

		Bitmap b2;
		try {
			b2 = Bitmap.createBitmap(mBitmap, 0, 0, mBitmapWidth, mBitmapHeight, matrix, true);
		} catch (Error e) {
			Logger.d( "", e.getMessage());
			recycle();
			mInSampleSize *= 2;
			if (decodeFile() != RET_CODE.RET_OK) {
				throw e;
			}
			b2 = resize(areaWidth, areaHeight, rotate);
		}
		return b2;
	}

	/**
	 * Bitmapのリサイズ
	 * 
	 * 
	 * @param int in_w 元の幅
	 * @param int in_h 元の高さ
	 * @param int out_w 出力幅
	 * @param int out_h 出力高さ
	 * @return float
	 */
	private float getFitScale(int in_w, int in_h, int out_w, int out_h) {
		float scale = 0;

		// Example: 1000x500 into 400x300 takes the landscape branch: scale = 400/1000 = 0.4, and
		// height 500*0.4 = 200 ≤ 300 keeps 0.4. Small images can get a scale above 1 and be
		// enlarged.
		if (0 < in_w && 0 < in_h && 0 < out_w && 0 < out_h) {
			// 出力対象は縦長か
			if (out_w < out_h) {
				// Portrait image in a portrait area: fit to height first, then shrink further if
				// the width overflows.
				if (in_w < in_h) {
					scale = (float) out_h / in_h;
					if (out_w < in_w * scale) {
						scale = (float) out_w / in_w;
					}
				} else {
					scale = (float) out_w / in_w;
				}
			} else {
				if (in_w < in_h) {
					// Portrait image in a landscape or square area: height alone decides.
					scale = (float) out_h / in_h;
				} else {
					scale = (float) out_w / in_w;
					if (out_h < in_h * scale) {
						scale = (float) out_h / in_h;
					}
				}
			}
		}
		return scale;
	}

	/**
	 * ビットマップをいい感じに破棄する
	 */
	public void recycle() {
		recycle(mBitmap);
	}

	/**
	 * ビットマップ(引数)をいい感じに破棄する
	 */
	public void recycle(Bitmap bmp) {
		Logger.d("", "+ recycle(Bitmap)");

		// Null or already recycled bitmaps are ignored.
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		bmp.recycle();
		// Blocks the calling thread, polling every 100 ms, until the bitmap reports recycled.
		while (!bmp.isRecycled()) {
			SystemClock.sleep(100);
		}
		return;
	}

	/**
	 * 画像をデバイスに保存する
	 * 
	 * 
	 * @param context Context
	 * @param outputfile File
	 * @param areaWidth 幅
	 * @param areaHeight 高さ
	 * @param rotate 回転
	 * @param stampPoints List<StampPoint>
	 * @return 保存したファイルのパス
	 */
	public String save(Context context, File outputfile, int areaWidth, int areaHeight, float rotate, List<StampPoint> stampPoints) {
		Logger.d("", "+ save(Context, File, int, int, float, List<StampPoint>)");
		
		return save(context, outputfile, areaWidth, areaHeight, rotate, stampPoints, null);
	}
	
	/**
	 * 画像をデバイスに保存する
	 * 
	 * 
	 * @param context Context
	 * @param outputfile File
	 * @param areaWidth 幅
	 * @param areaHeight 高さ
	 * @param rotate 回転
	 * @param stampPoints List<StampPoint>
	 * @param penPoints List<Pen>
	 * @return 保存したファイルのパス
	 */
	public String save(Context context, File outputfile, int areaWidth, int areaHeight, float rotate, List<StampPoint> stampPoints, List<Pen> penPoints) {
		Logger.d("", "+ save(Context, File, int, int, float, List<StampPoint>, List<Pen>)");

		// PNG
		Bitmap img = null;
		BufferedOutputStream out = null;
		// The source file name is reused for the default output file in the temp folder.
		File org = new File(mBitmapPath);
		File file = outputfile;
		if (file == null) {
			file = new File(getTemporaryDirectory(context), org.getName());
		}

		try {
			// Decodes lazily when there is no live bitmap, for example after an earlier save
			// recycled it.
			if (mBitmap == null || mBitmap.isRecycled()) {
				decodeFile();
			}

			// With no adjustment, img is the stored bitmap itself, so the recycle in finally, or
			// before stamping, also frees mBitmap.
			if (areaWidth == 0 && areaHeight == 0 && rotate == 0) {
				// 一切の調整が不要の場合は、元の画像をそのまま保存
				img = mBitmap;
			} else {
				img = resize(areaWidth, areaHeight, rotate);
			}
			if (stampPoints != null) {
				// スタンプの貼り付け
				Bitmap nbmp = copy(img);
				img.recycle();
				img = nbmp;
				// スタンプポイントがあれば貼り付け
				Canvas canvas = new Canvas(img);
				for (StampPoint sp : stampPoints) {
					sp.getStamp().setPrepared(false);
					Bitmap b = sp.getStamp().decode(context);
					// A scale of 1 draws the stamp directly; otherwise a scaled copy is drawn and
					// then freed.
					if (sp.getScale() == 1) {
						canvas.drawBitmap(b, sp.getxOnPic(), sp.getyOnPic(), null);
					} else {
						Matrix mtx = new Matrix();
						mtx.postScale(sp.getScale(), sp.getScale());
						Bitmap newb = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mtx, true);
						canvas.drawBitmap(newb, sp.getxOnPic(), sp.getyOnPic(), null);
						newb.recycle();
					}
					b.recycle();
				}
			}
			if (penPoints != null) {
				// ペンの貼り付け
				Bitmap nbmp = copy(img);
				img.recycle();
				img = nbmp;
				// ペンがあれば貼り付け
				Canvas canvas = new Canvas(img);
				for (Pen pen : penPoints) {
					if (pen.getEdge() != null) {
						Paint p = pen.getEdge();
						// The pen's stroke width is multiplied by its scale on the Paint object
						// the pen returns, before drawing.
						p.setStrokeWidth(p.getStrokeWidth() * pen.getScale());
						canvas.drawPath(pen.getRealPath(), p);
					}
					Paint p = pen.getPencil();
					p.setStrokeWidth(p.getStrokeWidth() * pen.getScale());
					canvas.drawPath(pen.getRealPath(), p);
				}
			}

			out = new BufferedOutputStream(new FileOutputStream(file), 8192);
			// Output is always PNG whatever the source format; PNG is lossless, so the quality
			// value has no effect.
			img.compress(CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (img != null) {
				img.recycle();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// Returns null only when the output file cannot be opened.
		return file.getAbsolutePath();
	}

	/**
	 * Bitmapのコピー
	 * Bitmap.copy()には罠があるので注意
	 * -> MutableレベルのOutOfMemoryErrorに対応
	 * 
	 * @param bmp Bitmap
	 * @return Bitmap
	 */
	public static Bitmap copy(Bitmap bmp) {
		Logger.d("", "+ copy(Bitmap)");

		// Each OutOfMemoryError steps down ARGB_8888 → ARGB_4444 → RGB_565; a failure at RGB_565
		// is rethrown. RGB_565 keeps no alpha.
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		while (true) {
			try {
				return bmp.copy(config, true);
			} catch (OutOfMemoryError e) {
				// とりあえず16bitまではさげる
				if (config == Bitmap.Config.RGB_565) {
					// それでもダメなら例外を投げる
					throw e;
				}
				if (config == Bitmap.Config.ARGB_4444) {
					config = Bitmap.Config.RGB_565;
				} else if (config == Bitmap.Config.ARGB_8888) {
					config = Bitmap.Config.ARGB_4444;
				}
			}
		}
	}

	/**
	 * @param context Context
	 * @param orgPath 入力ファイルのパス
	 * @param bm 出力ファイルのBitmap
	 * @return 保存したファイルのパス
	 */
	public String save(Context context, String orgPath, Bitmap bm) {
		Logger.d("", "+ save(Context, String, Bitmap)");

		// PNG
		BufferedOutputStream out = null;
		// The temp file name uses mExtention while the content is PNG; the caller's bitmap is not
		// recycled.
		File file = getNewTemporaryFile(context);
		try {
			out = new BufferedOutputStream(new FileOutputStream(file), 8192);
			bm.compress(CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * 編集中のBitmapのコピーを元の画像フォーマットで保存する
	 * 
	 * @param file 出力ファイル
	 * @return 保存したファイルのパス
	 */
	public String save(File file) {
		Logger.d("", "+ save(File)");

		// Works on a copy, so the edited bitmap survives the recycle in finally. The output format
		// comes from setChooseImg, so a successful decodeFile must come first.
		Bitmap img = getImg().copy(Bitmap.Config.ARGB_8888, true);
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file), 8192);
			img.compress(getCompressFormat(), 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (img != null) {
				img.recycle();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * デバイスの指定框に画像を出力するための準備
	 * 
	 * 
	 * @param context Context
	 * @param areaWidth 幅
	 * @param areaHeight 高さ
	 * @param rotate 回転
	 * @return  出力ファイルのパス
	 */
	public String save(Context context, int areaWidth, int areaHeight, float rotate) {
		Logger.d("", "+ save(Context, int, int, float)");

		// Writes into a fresh temp file with no stamps and no pen strokes.
		return save(context, getNewTemporaryFile(context), areaWidth, areaHeight, rotate, null);
	}

	/**
	 * OpenCVでの保存
	 */
	public String saveCv(Context context, int areaWidth, int areaHeight, float rotate) {
		Logger.d("", "+ saveCV(Context, int, int, float)");
		// Makes sure the extension is known so the temp file name gets it; the resize reads the
		// file on disk, not the in-memory bitmap.
		if (mExtention == null && mBitmapPath != null) {
			getFormat(mBitmapPath);
		}
		String inFile = mBitmapPath;
		String outFile = getNewTemporaryFile(context).getAbsolutePath();
		OpenCVUtil.resize(inFile, outFile, areaWidth, areaHeight);
		return outFile;
	}

	public static String saveCv(Context context, Bitmap bmp, int width, int height) {
		String outFile = getNewTemporaryFilePng(context).getAbsolutePath();
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Copies every ARGB pixel into an int array (4 bytes per pixel) so OpenCVUtil can resize
		// the raw data into a PNG file.
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		OpenCVUtil.resizeData(pixels, w, h, outFile, width, height);
		return outFile;
	}
	
	/**
	 * Uriが示す画像のファイルパスを返す
	 * (Googleフォトの画像はテンポラリフォルダにコピーしてそのパスを返す)
	 * @param context Context
	 * @param uri Uri
	 * @return 画像ファイルのパス
	 */
	public static String searchMyPath(Context context, Uri uri) {
		String path = null;
		// Images from this provider have no usable file path, so the stream is copied into a temp
		// file named by the current milliseconds with a .jpg suffix. Any I/O failure returns null.
		if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
			InputStream in = null;
			BufferedOutputStream bos = null;
			try {
				in = context.getContentResolver().openInputStream(uri);
				File f = new File(ImageManager.getTemporaryDirectory(context), System.currentTimeMillis() + ".jpg");
				path = f.getPath();
				bos = new BufferedOutputStream(new FileOutputStream(path));
				byte[] buf = new byte[1024];
				int bytesRead = 0;
				while ((bytesRead = in.read(buf)) != -1) {
					bos.write(buf, 0, bytesRead);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				path = null;
			} catch (IOException e) {
				e.printStackTrace();
				path = null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(uri, null, null, null, null);
				if (c != null && c.moveToFirst()) {
					path = c.getString(c.getColumnIndex("_data"));
				} else if (uri != null && uri.toString().startsWith("file://")) {
					path = uri.toString().substring(7);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return path;
	}
	

	/**
	 * 編集時に吐き出す画像のためのテンポラリフォルダ
	 * 
	 * 
	 * @param context Context
	 * @return  テンポラリファイルの親ファイル
	 */
	public static File getTemporaryDirectory(Context context) {
		File dir = null;
		// Prefers external storage when mounted; mkdirs runs on every call, and its result is not
		// checked.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 外部領域
			dir = new File(Environment.getExternalStorageDirectory(),"/DCIM/fc2blog/.tmp/");
		} else {
			dir = new File(context.getFilesDir(), "/.tmp/");
		}
		dir.mkdirs();
		return dir;
	}

	/**
	 * 本体の情報を出す際の取り込み先
	 * 
	 * 
	 * @param context Context
	 * @return  ファイルの親ファイル
	 */
	public static File getDirectory(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 外部領域
			dir = new File(Environment.getExternalStorageDirectory(),"/DCIM/fc2blog");
			// Only the external folder needs creating; app files storage is returned as is.
			dir.mkdirs();
		} else {
			dir = context.getFilesDir();
		}
		return dir;
	}

	/**
	 * テンポラリファイルの破棄
	 * 
	 * 
	 * @param context Context
	 */
	public static void perge(Context context) {
		File dir;
		// Both temp folders are purged, because either may have been used depending on storage
		// state when files were written.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 外部領域
			dir = new File(Environment.getExternalStorageDirectory(),"/DCIM/fc2blog/.tmp/");
			pergeDir(dir);
		}
		dir = new File(context.getFilesDir(), "/.tmp/");
		pergeDir(dir);
	}

	/**
	 * ディレクトリ直下のファイルとディレクトリ自体を削除する
	 * 
	 * @param dir 削除するディレクトリ
	 */
	private static void pergeDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			// Deletes only direct children, so a non-empty subfolder survives. A null listing
			// returns without deleting the folder.
			File[] list = dir.listFiles();
			if (list != null) {
				for (File file : list) {
					file.delete();
				}
			} else {
				return;
			}
		}
		dir.delete();
	}

	/*************************************
	 *
	 *  getter/setter
	 *
	 */

	public int getOriginalWidth() {
		return mOriginalWidth;
	}

	public int getOriginalHeight() {
		return mOriginalHeight;
	}

	/**
	 * Dimensions of the decoded, possibly downsampled bitmap; the getOriginal getters give the
	 * file's size.
	 */
	public int getWidth() {
		return mBitmapWidth;
	}

	public int getHeight() {
		return mBitmapHeight;
	}

	public void setImg(Bitmap img) {
		mBitmap = img;
	}

	public int getInSampleSize() {
		return mInSampleSize;
	}

	/**
	 * The next decode starts from this value, and decodeFile may still raise it.
	 */
	public void setInSampleSize(int inSampleSize) {
		this.mInSampleSize = inSampleSize;
	}

	/**
	 * @return Bitmap
	 */
	public Bitmap getImg() {
		return mBitmap;
	}

	/**
	 * @return CompressFormat
	 */
	public CompressFormat getCompressFormat() {
		return mImageType;
	}

	/**
	 * 横幅を基準に、縦横比を保った高さを割り出す
	 * 
	 * @param newWidth 幅
	 * @param width 元の幅
	 * @param height 元の高さ
	 * @return 高さ
	 */
	public static int getHeight(int newWidth, int width, int height) {
		// Integer math truncates: getHeight(640, 1024, 768) = 491,520 / 1024 = 480. A width of 0
		// throws ArithmeticException.
		int add = newWidth * height;
		return add / width;
	}

	/**
	 * 画像の編集時に吐き出す一時ファイルを生成する
	 * 
	 * @param context Context
	 * @return 生成したファイル
	 */
	public File getNewTemporaryFile(Context context) {
		File dir = getTemporaryDirectory(context);
		// mExtention is null until getFormat has run, and String.format then writes "null" as the
		// extension.
		return new File(dir, String.format("edit_%s.%s", sFileLabel.format(new Date()), mExtention));
	}
	
	public static File getNewTemporaryFilePng(Context context) {
		File dir = getTemporaryDirectory(context);
		return new File(dir, String.format("edit_%s.%s", sFileLabel.format(new Date()), "png"));
	}

	/**
	 * 保存先フォルダに出力するファイルを生成する
	 * 
	 * @param context Context
	 * @param taken 日付
	 * @return 生成したファイル
	 */
	public File getNewFile(Context context, long taken) {
		File dir = getDirectory(context);
		// The name's timestamp comes from the given millisecond time, not from the current clock.
		return new File(dir, String.format("fc2_%s.%s", sFileLabel.format(new Date(taken)), mExtention));
	}

	/**
	 * Bitmapのファイル名を返す
	 * 
	 * @return String
	 */
	public String getPath() {
		return mBitmapPath;
	}
	
	public String getMime() {
		return mMimeType;
	}
}

/*
 * Uploads a decoded image into an OpenGL ES 2.0 texture on unit 0. When needed, it pads the image
 * to power-of-two dimensions and records the sizes and texture coordinates a renderer needs to
 * sample only the real image area. Each of the three load paths (stream, bitmap, file path)
 * deletes any previous texture, then generates and binds a new name with linear filtering and edge
 * clamping. It then runs setFinalSize and makeTexturableBmp before texImage2D uploads the bitmap
 * and releaseBitmap recycles it. The only GL state held is the texture name in mId, where -1 means
 * none, and all GL calls must run on a thread with a current GL context.
 */
package com.fc2.fc2blog.data.filter.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class GLTexture {
    /**
     * Size classes returned by getTextureSizeId, ordered by padded texture area; SIZE_SS is also
     * the fallback value.
     */
    public static final int SIZE_SS = 0;
    public static final int SIZE_S = 1;
    public static final int SIZE_M = 2;
    public static final int SIZE_L = 3;

	/**
	 * One-element array because glGenTextures and glDeleteTextures pass names through an int
	 * array; -1 marks "no texture" once initialize or deleteTexture has run.
	 */
	private int[] mId = new int[1];
	/**
	 * Fraction of the padded texture covered by the real image, from 0 to 1; it is 1 when no
	 * padding was added.
	 */
	private float mTexCoordU = 0;
	private float mTexCoordV = 0;
	private int mOriginal_Size_Width;
	private int mOriginal_Size_Height;
	/**
	 * Original size with each odd dimension rounded down to a multiple of four by setFinalSize;
	 * even dimensions are kept as they are.
	 */
	private int mSizeFinalWidth;
	private int mSizeFinalHeight;
	/**
	 * Dimensions of the bitmap actually uploaded, after padding to powers of two.
	 */
	private int mOriginalToPotWidth;
	private int mOriginalToPotHeight;
	private boolean mIsOddW = false;
	private boolean mIsOddH = false;
	 
	/**
	 * Holds a bitmap only during a load; releaseBitmap recycles it right after the upload.
	 */
	private Bitmap mBitmap = null;
	 
	private String TAG = "GLTexture";
	 
	public GLTexture() {
	}
	 
	/**
	 * 
	 * initialize
	 * Texture Id
	 */
	public void initialize() {
		// Until this runs, mId[0] holds 0, so isLoaded would report true and deleteTexture would
		// pass 0 to glDeleteTextures.
		mId[0] = -1;
	}
	 
	/**
	 * Takes ownership of the stream and closes it; the decoded bitmap is recycled after upload.
	 */
	public void loadTexture(InputStream is) {
	    // delete texture
	    deleteTexture();

	    // set Texture Id
	    GLES20.glGenTextures(1, mId, 0);
	    
	    if(GLCommon.mIsDebug)
	    	Log.d(TAG, "texture load : " + mId[0]);
	    
	    // Select texture unit
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	    
	    // Bind Texture
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mId[0]);
	    
	    // Parameter Setting
	    // MIN SAMPLING / MAG_SAMPLIN (Degrade/Enlarge Sampling)
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	    // WARP Sampling / Clamp sampling
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	    
	    // Bitmap 
	    try {

	        // The original size is read before padding, because makeTexturableBmp may replace
	        // mBitmap with a larger buffer.
	        mBitmap = BitmapFactory.decodeStream(is);
	        mOriginal_Size_Width = mBitmap.getWidth();
	        mOriginal_Size_Height = mBitmap.getHeight();
	        // setFinalSize reads the two original-size fields, so it must come after them.
	        setFinalSize();

	        // n-pot
	        mBitmap = makeTexturableBmp(mBitmap);
	        
	        // texcoord
	        mTexCoordU = (float)mOriginal_Size_Width/(float)mBitmap.getWidth();
	        // Example: a 300x200 image is padded to 512x256, giving U = 300/512 ≈ 0.586 and V =
	        // 200/256 = 0.78125.
	        mTexCoordV = (float)mOriginal_Size_Height/(float)mBitmap.getHeight();
	        
	        mOriginalToPotWidth = mBitmap.getWidth();
	        mOriginalToPotHeight = mBitmap.getHeight();
	        
	        is.close();
	        
	    } catch (IOException e) {
	        e.printStackTrace();
	        
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	        }
	    }

	    // Texture Generation
	    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);

	    // Release Bitmap
	    releaseBitmap();
	}
	 
	/**
	 * Takes ownership of bmp: it is recycled either by makeTexturableBmp when padding is needed or
	 * by releaseBitmap after upload, so callers must not draw it afterwards.
	 */
	public void loadTexture(Bitmap bmp) {
	    // delete texture
	    deleteTexture();

	    // set Texture Id
	    GLES20.glGenTextures(1, mId, 0);
	    
	    if (GLCommon.mIsDebug)
	    	Log.d(TAG, "texture load : " + mId[0]);

	    // Select texture unit
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	    
	    // Bind Texture
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mId[0]);
	    
	    // Parameter Setting
	    // MIN SAMPLING / MAG_SAMPLIN (Degrade/Enlarge Sampling)
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	    // WARP Sampling / Clamp sampling
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	    
	    // Bitmap
	    try {
	        mBitmap = bmp;
	        mOriginal_Size_Width = mBitmap.getWidth();
	        mOriginal_Size_Height = mBitmap.getHeight();
	        setFinalSize();

	        // n-pot
	        mBitmap = makeTexturableBmp(mBitmap);
	        
	        // texcoord
	        mTexCoordU = (float)mOriginal_Size_Width/(float)mBitmap.getWidth();
	        mTexCoordV = (float)mOriginal_Size_Height/(float)mBitmap.getHeight();
	        
	        mOriginalToPotWidth = mBitmap.getWidth();
	        mOriginalToPotHeight = mBitmap.getHeight();
	        
	        if(GLCommon.mIsDebug)
	        {
		        Log.d(TAG, "texture infomation");
		        // Pixel bytes as row stride times height, divided by 1000 for the logged figure.
		        int byte_size = mBitmap.getRowBytes()*mBitmap.getHeight();
		        Log.d(TAG, "byte size : " +(byte_size/1000) + " KB");
		        Log.d(TAG, "size origin : " +mOriginal_Size_Width+ " , " +mOriginal_Size_Height);
		        Log.d(TAG, "size odd : " + mSizeFinalWidth + " , " + mSizeFinalHeight);
		        Log.d(TAG, "size n-pot : " + mBitmap.getWidth() + " , " + mBitmap.getHeight());
		        Log.d(TAG, "texcoord : " +mTexCoordU+ " , " +mTexCoordV);
	        }	        
	        
	    } catch (Throwable e) {
	        throw e;
	    }

	    // Texture Generation
	    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);

	    // Release Bitmap
	    releaseBitmap();
	}
	 
	public void setTexture(String _path) {
	    // delete texture
	    deleteTexture();

	    // set Texture Id
	    GLES20.glGenTextures(1, mId, 0);
	    
	    if (GLCommon.mIsDebug)
	    	Log.d(TAG, "texture load : " + mId[0]);

	    // Select texture unit
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	    
	    // Bind Texture
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mId[0]);
	    
	    // Parameter Setting
	    // MIN SAMPLING / MAG_SAMPLIN (Degrade/Enlarge Sampling)
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	    // WARP Sampling / Clamp sampling
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	    
        // decodeFile returns null when the file cannot be read or decoded, and the next line then
        // throws NullPointerException after a texture name was already generated.
        mBitmap = BitmapFactory.decodeFile(_path);
        mOriginal_Size_Width = mBitmap.getWidth();
        mOriginal_Size_Height = mBitmap.getHeight();
        setFinalSize();

        // n-pot
        mBitmap = makeTexturableBmp(mBitmap);
        
        // texcoord
        mTexCoordU = (float)mOriginal_Size_Width/(float)mBitmap.getWidth();
        mTexCoordV = (float)mOriginal_Size_Height/(float)mBitmap.getHeight();
        
        mOriginalToPotWidth = mBitmap.getWidth();
        mOriginalToPotHeight = mBitmap.getHeight();
        
        if(GLCommon.mIsDebug)
        {
	        Log.d(TAG, "texture infomation");
	        Log.d(TAG, "size origin : " +mOriginal_Size_Width+ " , " +mOriginal_Size_Height);
	        Log.d(TAG, "size odd : " + mSizeFinalWidth + " , " + mSizeFinalHeight);
	        Log.d(TAG, "size n-pot : " + mBitmap.getWidth() + " , " + mBitmap.getHeight());
	        Log.d(TAG, "texcoord : " +mTexCoordU+ " , " +mTexCoordV);
        }	        
	        
	    // Texture Generation
	    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);

	    // Release Bitmap
	    releaseBitmap();
	}	
	 
	/**
	 * Clearing the lowest set bit leaves 0 only for a single-bit value, e.g. 64: 63 & 64 = 0,
	 * while 96: 95 & 96 = 64; x > 0 excludes zero and negatives.
	 */
	public static boolean isPowerOfTwo(int x){
	    return x > 0 && ((x - 1) & x) == 0;
	}
	 
	/**
	 * Starts from 0, so negative arguments never win and an empty argument list gives 0.
	 */
	public static int max(int... args){
	    int max = 0;
	    for(int i=0;i<args.length;i++){
	        max = Math.max(max, args[i]);
	    }
	    return max;
	}
	 
	/**
	 * Pads the largest argument up to a power of two: 300 is not one, so the loop tries 4, 8, ...
	 * and returns 512, the first value above 300; 256 comes back unchanged.
	 */
	public static int padToPowerOfTwo(int... args){
	    int max = max(args);
	    int n = 0;
	    if(max <= 0)
	        return 0;
	    if(isPowerOfTwo(max)){
	        return max;
	    }
	    else{
	        // smallest power of two (from 4) that exceeds max
	        for(int i=2;i<31;i++){
	            // Starting at 2^2 is enough, since 1 and 2 are powers of two and were returned
	            // above, so any max reaching here is at least 3.
	            n = (int)Math.pow(2, i);
	            if(n > max)
	                return n;
	        }
	    }
	    return n;
	}
	 
	/**
	 * 
	 * makeTexturableBmp
	 * 2D-Texture n * m(mod2) Bitmap
	 * @param org Original target
	 * @return POT buffer
	 */
	public Bitmap makeTexturableBmp(Bitmap org) {
		// Stays null when org is null, so a null input gives a null result.
		Bitmap ret = null;

		if (org != null)
		{
			// information of original buffer
			int w = org.getWidth();
			int h = org.getHeight();

			// it it need recreate size?
			if ((w == h && isPowerOfTwo(w)) || (isPowerOfTwo(w) && isPowerOfTwo(h)) )
			{
			    // OK - use original as is
			    if(GLCommon.mIsDebug)
			    	Log.d(TAG, "makeTexturableBmp copy original.");
			    
			    // Both sides are already powers of two, so the same object is returned, not a
			    // copy.
			    ret = org;

			}
			else
			{
			    // not good size - creating new bitmap
			    if(GLCommon.mIsDebug)
			    	Log.d(TAG, "makeTexturableBmp recreate bitmap POT");
			    
			    // create support buffer
				Bitmap wrapper = null;
				boolean isEnable = false;
				if (isEnable)
				{
			        // OK - Create Square buffer (w = h)
			        int len = padToPowerOfTwo(w, h);

			        if(GLCommon.mIsDebug)
			        	Log.d(TAG, "makeTexturableBmp n-pot len( " + len + ", " + len + " )");

			        // create RGB_565 bitmap
			        wrapper = Bitmap.createBitmap( len, len, Bitmap.Config.RGB_565 );
			        wrapper.getWidth();
			        wrapper.getHeight();
			        
				}
				else
				{
			        // OK - Create NOT Square buffer (w != h)
			        int len_w = padToPowerOfTwo(w);
			        // Each side is padded on its own, e.g. 300x200 becomes 512x256 rather than a
			        // 512 square.
			        int len_h = padToPowerOfTwo(h);

					if(GLCommon.mIsDebug)
						Log.d(TAG, "makeTexturableBmp n-pot len( " + len_w + ", " + len_h + " )");

					// create RGB_565 bitmap
					wrapper = Bitmap.createBitmap( len_w, len_h, Bitmap.Config.RGB_565 );
			        wrapper.getWidth();
			        wrapper.getHeight();			        
				}
		        

		        // clear support buffer
		        Canvas offScreen = new Canvas(wrapper);
                int color = 0xff000000;
                // Opaque black fills the whole buffer, then the image is drawn at the top-left
                // corner, which is why texture coordinates run from 0 to U and V.
                offScreen.drawColor(color);

		        // write original bmp to support buffer
		        offScreen.drawBitmap(org, 0.0f, 0.0f, null);
		        
		        // return textured support buffer
			    ret = wrapper;
			    
			    // Only the padded copy is kept, so the source is recycled here and callers must
			    // not use org afterwards.
			    org.recycle();
			}

		}
		return ret;
	}
	 
	/**
	 * Example for an odd width of 101: 101 * 0.5 = 50.5, times 0.5 = 25.25, truncated to 25, times
	 * 4 gives 100; a width of 3 gives 0.
	 */
	private void setFinalSize() {
	    mSizeFinalWidth = mOriginal_Size_Width;
	    mSizeFinalHeight = mOriginal_Size_Height;
	    
	    mIsOddW = false;
	    if (mOriginal_Size_Width % 2 == 1)
	    {
	        float size_a = (float) mOriginal_Size_Width * 0.5f;
	        int size_b = (int) (size_a * 0.5f);
	        mSizeFinalWidth = size_b * 4;
	        
	        mIsOddW = true;
	    }
	    
	    mIsOddH = false;
	    if (mOriginal_Size_Height % 2 == 1)
	    {
	        float size_a = (float) mOriginal_Size_Height * 0.5f;
	        int size_b = (int) (size_a * 0.5f);
	        mSizeFinalHeight = size_b * 4;
	        
	        mIsOddH = true;
	    }
	}
	 
	/**
	 * Returns -1 when no texture is held, after initialize or deleteTexture.
	 */
	public int getId() { return mId[0]; }
	 
	public boolean isLoaded() {
	    return mId[0] == -1 ? false : true;
	}
	 
	public int getWidthOrg() {
	    return mOriginal_Size_Width;
	}
	 
	public int getHeightOrg() {
	    return mOriginal_Size_Height;
	}
	 
	public int getWidthPot() {
	    return mOriginalToPotWidth;
	}
	 
	public int getHeightPot() {
	    return mOriginalToPotHeight;
	}
	 
	public int getWidthFinal() {
	    return mSizeFinalWidth;
	}
	 
	public int getHeightFinal() {
	    return mSizeFinalHeight;
	}
	 
	public float getCoordU() {
	    return mTexCoordU;
	}
	 
	public float getCoordV() {
	    return mTexCoordV;
	}
	 
	public boolean isOddW() {
	    return mIsOddW;
	}
	 
	public boolean isOddH() {
	    return mIsOddH;
	}
	
	/**
	 * Classifies by padded area: 512x256 = 131072 exceeds 256*256 but fits 512*512, giving SIZE_S;
	 * an area above 2048*2048 keeps SIZE_SS and logs an error when GLCommon.mIsDebug is set.
	 */
	public int getTextureSizeId() {
	    int id_size = SIZE_SS;
	    if (mOriginalToPotWidth * mOriginalToPotHeight <= 256 * 256)
	    {
	        id_size = SIZE_SS;
	    } 
	    else if (mOriginalToPotWidth * mOriginalToPotHeight <= 512 * 512)
	    {
	        id_size = SIZE_S;
	    }
	    else if (mOriginalToPotWidth * mOriginalToPotHeight <= 1024 * 1024)
	    {
	        id_size = SIZE_M;
	    }
	    else if (mOriginalToPotWidth * mOriginalToPotHeight <= 2048 * 2048)
	    {
	        id_size = SIZE_L;
	    }
	    else
	    {
	        if (GLCommon.mIsDebug)
	        	Log.e(TAG, "getTextureSizeId Index Error! : " + id_size);
	    }
	    
	    return id_size;
	}
	 
	/**
	 * mBitmap is set to null after recycling, so a second call does nothing.
	 */
	private void releaseBitmap() {
	    if (mBitmap != null)
	    {
	        if(GLCommon.mIsDebug)
	        	Log.d(TAG, "bitmap recycle called");
	        
	        mBitmap.recycle();
	        mBitmap = null;
	    }
	}
	 
	/**
	 * Resetting mId[0] to -1 makes repeated calls do nothing and makes isLoaded return false.
	 */
	public void deleteTexture() {
	    if (mId[0] != -1)
	    {
	        if (GLCommon.mIsDebug)
	        	Log.d(TAG, "texture delete : " + mId[0]);

	        GLES20.glDeleteTextures(1, mId, 0);
	        mId[0] = -1;
	    }
	}
}

/*
 * Draws a filtered version of one image with OpenGL ES 2.0 on a GLSurfaceView and can save the
 * result. The source texture is rendered with the current filter shader into four offscreen layer
 * framebuffers, indexed 0 to 3. Those layer textures are then composited twice: scaled onto the
 * screen in onDrawFrame, and at full image size into a save framebuffer that is read back into a
 * Bitmap. For the art filter, the art shader's output is rendered once at surface creation and
 * cached as a texture, which later renders sample through the simple shader. setGLSurfaceView and
 * setPath must be called before the surface is created, and GL work from other threads is posted
 * with queueEvent.
 */
package com.fc2.fc2blog.data.filter.opengl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.ImageManager;
import com.fc2.fc2blog.controller.ImageFilterOGL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView calls the three Renderer callbacks on its GL thread. The public methods that touch
 * GL either queue their work there or, like loadShader and createArtFilterCache, call GL directly
 * and so must already run on that thread.
 */
public class GLFilterRenderer implements GLSurfaceView.Renderer {
	private Context mContext;
	/**
	 * Scratch matrices shared by every render pass; each draw overwrites them, so none of their
	 * values lasts between passes.
	 */
	private float mMVPMatrix[] = new float[16];
	private float mProjMatrix[] = new float[16];
	/**
	 * Shrink factor for the on-screen copy, at most 1.0, set by calcBiasScaleFromGLSurfaceView.
	 */
	private float mBiasScale;
	/**
	 * Viewport size for the screen pass, taken from the view by setFrontBufferSize.
	 */
	private int mBufferFinalWidth;
	private int mBufferFinalHeight;

	private GLSurfaceView mGLSurfaceview;

	private GLTexture mTexture;
	/**
	 * Holds the art filter's output read back from the save buffer; sampled in place of mTexture
	 * while the art filter is selected.
	 */
	private GLTexture mTextureArt;

	/**
	 * mShader holds the currently selected filter program and is replaced on every filter change;
	 * mShaderSimple always uses the plain texture-mapping fragment shader and is used for
	 * compositing.
	 */
	private GLShader  mShader;
	private GLShader  mShaderSimple;

	/**
	 * Three sets of four primitives, one per layer index: screen (scaled), layer (offscreen) and
	 * save (full size).
	 */
	private GLPrimitive mPrimitiveFrontBuf[] = new GLPrimitive[4];
	private GLPrimitive mPrimitiveLayer[] = new GLPrimitive[4];
	private int         mLayerBufferWidth;
	private int         mLayerBufferHeight;
	/**
	 * Parallel arrays indexed by layer: framebuffer i uses texture i as its colour attachment and
	 * renderbuffer i as its depth attachment.
	 */
	private int         mFrameBufferLayer[] = new int[4];
	private int         mDepthBufferLayer[] = new int[4];
	private int         mTargetTextureLayer[] = new int[4];

	private GLPrimitive mPrimitiveSave[] = new GLPrimitive[4];
	private int         mSaveBufferWidth;
	private int         mSaveBufferheight;

	/**
	 * One-element arrays so the ids can be passed straight to glDelete* calls with an offset.
	 */
	private int mSaveFrameBuffer[] = new int[1];
	private int mSaveRenderTarget[] = new int[1];
	private int mSaveDepthBuffer[] = new int[1];

	/**
	 * Milliseconds slept after each layer render. loadShaderArt sets it and loadDefaultShader
	 * resets it to 0.
	 */
	private long mWaitCreateLayer   = 0; // Filter ART cache layer wait

	private String mPath;
	/**
	 * Set by saveFilterImage only after a file is written.
	 */
	private String mNewPath;

	private String TAG = "GLFilterRenderer";

	public GLFilterRenderer(Context context)
	{
		mContext = context;
	}

	/**
	 * Must be set before surface creation, because setFrontBufferSize reads this view's size and
	 * every queued job is posted to it.
	 */
	public void setGLSurfaceView(GLSurfaceView surf)
	{
		mGLSurfaceview = surf;
	}

	/*
	 * Terminate Render
	 */
	public void terminate()
	{
		// Runs on the GL thread, where the context is current. Attachments are detached first,
		// then textures, framebuffers, renderbuffers, the source textures and both shaders are
		// freed.
		mGLSurfaceview.queueEvent(new Runnable() {
			public void run() {
				if (GLCommon.mIsDebug == true) {
					Log.d(TAG, "GLFilterRenderer terminate called");
				}
				// Only layer 0's framebuffer is bound, so only its attachments are detached here.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferLayer[0]);
				detachFrameBufferRenderBuffer();
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				
				deleteTargetTextureLayer();
				deleteTargetTextureSave();
				deleteLayerBuffers();
				deleteSaveBuffers();
				
				mTexture.deleteTexture();
				mTextureArt.deleteTexture();
				mShader.deleteShader();
				mShaderSimple.deleteShader();
			}
		});
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Returns without clearing or drawing until the source texture and both shaders report
		// loaded.
		if ((mTexture.isLoaded() == false) ||
			(mShader.isLoaded() == false) ||
			(mShaderSimple.isLoaded() == false)) {
			return;
		}

		// The first frame that draws closes the loading dialog; clearing the flag keeps later
		// frames from doing it again.
		if (GLCommon.mIsShowGenerateDialog == true) {
			CommonUtils.dismissLoadingDialog();
			GLCommon.mIsShowGenerateDialog = false;
		}
		
		// Targets the window surface so the composite reaches the screen rather than an offscreen
		// buffer.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		renderFrontBuffer(mBufferFinalWidth, mBufferFinalHeight);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// The width and height arguments are only logged; the size is re-read from the view, and
		// the primitives and scale built in initializeRenderer are not rebuilt here.
		setFrontBufferSize();
		if (GLCommon.mIsDebug == true) {
			Log.d(TAG, "onSurcaceChanged Called ( " + width + " , " + height + " )");
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Order matters: the texture, shaders and framebuffers must exist before the art cache is
		// rendered through them, and the default shader is loaded afterwards so the first visible
		// image is unfiltered.
		initializeRenderer();
		createCacheTextureArt();
		createFirstFilterImage();
	}

	/*
	 * Initialize Renderer
	 */
	private void initializeRenderer()
	{
		if (GLCommon.mIsDebug == true) {
			Log.d(TAG, "onSurcaceCreated Called");
			GLCommon.logOutputGraphicsInfomation();
		}

		/*
	     * Front Buffer size Setting
	     */
		setFrontBufferSize();

		/*
		 * Create Texture
		 */
		mTexture = new GLTexture();
		mTexture.initialize();
		// mPath must already be set by setPath, because the image is loaded here.
		mTexture.setTexture(mPath);

		/*
	     * Create Primitive & Shader & Buffers
	     */
		int i;
		// All primitives are created before any geometry is built, because later steps read the
		// loaded texture's sizes.
		for (i = 0; i < 4; i++) {
			mPrimitiveFrontBuf[i] = new GLPrimitive();
			mPrimitiveSave[i] = new GLPrimitive();
			mPrimitiveLayer[i] = new GLPrimitive();
			mPrimitiveFrontBuf[i].initialize();
			mPrimitiveSave[i].initialize();
			mPrimitiveLayer[i].initialize();
		}

		mShader = new GLShader();
		mShader.initialize();

		mShaderSimple = new GLShader();
		mShaderSimple.initialize();

		/*
		 * Texture Primitive Creating
		 */
		calcBiasScaleFromGLSurfaceView(mTexture.getWidthOrg(), mTexture.getHeightOrg(), mBufferFinalWidth, mBufferFinalHeight);
		// Half-extents of the scaled image, because the projection is centred on the origin. For
		// example, a 2000x1000 image at scale 0.54 gives 540 by 270.
		float conv_size_w = (float)mTexture.getWidthOrg() * mBiasScale * 0.5f;
		float conv_size_h = (float)mTexture.getHeightOrg() * mBiasScale * 0.5f;

		for (i = 0; i < 4; i++) {
			mPrimitiveFrontBuf[i].createLayerReversalPosMove(i, mTexture, conv_size_w, conv_size_h);
		}

		/*
		 * Texture Primitive Creating & Create Render Buffer For Save
		 */
		mSaveBufferWidth 			= mTexture.getWidthOrg();
		// The save buffer matches the original image size, so reading it back yields a
		// full-resolution result.
		mSaveBufferheight 			= mTexture.getHeightOrg();
		mSaveRenderTarget[0] = createTargetTextureSave(mSaveBufferWidth, mSaveBufferheight);
		mSaveFrameBuffer[0]  = createFrameBufferSave(mSaveBufferWidth, mSaveBufferheight, mSaveRenderTarget[0]);

		for (i = 0; i < 4; i++) {
			mPrimitiveSave[i].createSaveLayerReversalPosMove(i, mTexture);
		}

		/*
		 * Texture Primitive Creating & Create Render Buffer For Layer
		 */
		mLayerBufferWidth 			= mTexture.getWidthPot() / 2;
		// Each layer buffer is half the power-of-two texture size; a power-of-two width of 2048
		// gives a 1024-wide layer.
		mLayerBufferHeight 			= mTexture.getHeightPot() / 2;
		for (i = 0; i < 4; i++) {
			mPrimitiveLayer[i].createLayerReversal(i, mTexture);
		}

		try {
			// The simple shader always pairs the common vertex shader with the texture-mapping
			// fragment shader; load errors are only printed.
			mShaderSimple.deleteShader();
			mShaderSimple.loadShader(mContext, R.raw.ef_simple_primitive, R.raw.ef_simple_texmap);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each texture is created first because the framebuffer built next attaches it as its
		// colour target.
		for (i = 0; i < 4; i++) {
			mTargetTextureLayer[i]  = createTargetTexture(i, mLayerBufferWidth, mLayerBufferHeight);
			mFrameBufferLayer[i]    = createFrameBufferLayer(i, mLayerBufferWidth, mLayerBufferHeight, mTargetTextureLayer[i]);
		}
	}

	/*
	 * Create Cache Texture For Filter : Art
	 */
	private void createCacheTextureArt()
	{
		mTextureArt = new GLTexture();
		mTextureArt.initialize();
		// createArtFilterCache renders through the framebuffers and shaders created in
		// initializeRenderer, so this must follow it.
		mTextureArt.loadTexture(createArtFilterCache());
	}

	/*
	 * Show First Filter Render
	 */
	private void createFirstFilterImage()
	{
		// Loading the default shader also resets mWaitCreateLayer to 0, so the first render does
		// not sleep.
		loadDefaultShader();
		generateFilterImage();
	}
	
	/*
	 * Render Primitive Layer Buffer
	 */
	private void createFilterImageInRenderTargetLayer(int layer_index, int width, int height)
	{
		if (GLCommon.mIsDebug == true) {
			Log.d(TAG, "createFilterImageInRenderTargetLayer:( " + layer_index + ", " + width + ", " + height + " )");
		}

		/* Set Off screen frame buffer */
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferLayer[layer_index]);

		/* Settings Project Matrix */
		Matrix.orthoM(mProjMatrix, 0, -width*0.5f, width*0.5f, -height*0.5f, height*0.5f,-1, 1);

		/* Set off screen viewport */
		GLES20.glViewport(0, 0, width, height);

		/* Set off screen background color */
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		/* Clear color & depth */
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// By default the original image is rendered through the current filter shader.
		int rendering_texture_id;
		GLShader render_shader = mShader;
		rendering_texture_id = mTexture.getId();
		/* Texture Switching Art Filter */
		if (GLCommon.mFilterData.getIdRaw() == R.raw.ef_art_filter) {
			rendering_texture_id = mTextureArt.getId();
			render_shader        = mShaderSimple;
		}
		render_shader.begin();
		render_shader.setAttrParamaters(mPrimitiveLayer[layer_index].getVertexBuffer());
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,rendering_texture_id);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// MVP is projection times the primitive's world matrix; the projection maps pixels centred
		// on the origin, so a width of 1024 spans x from -512 to 512.
		Matrix.setIdentityM(mMVPMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mPrimitiveLayer[layer_index].getWorldMatrix(), 0);

		render_shader.setUniformTextureOriginal();
		render_shader.setUniformTextureSquare();
		render_shader.setUniformTextureMaxsize();
		render_shader.setUniformModelViewProjection(mMVPMatrix);
		mPrimitiveLayer[layer_index].render();

		render_shader.end();
		// Rebinding the default framebuffer leaves later calls drawing to the screen.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		// Filter ART cache layer wait
		if (mWaitCreateLayer > 0) {
			try {
				Thread.sleep(mWaitCreateLayer);
			} catch (InterruptedException e) {}
		}
	}

	/*
	 * Change Filter-type
	 */
	public void changeFilter()
	{
		// Reloads mShader from GLCommon.mFilterData and re-renders the layers and save buffer on
		// the GL thread; onDrawFrame then composites the new layer textures.
		mGLSurfaceview.queueEvent(new Runnable() {
			@Override
			public void run() {
				loadShader();
				generateFilterImage();
			}
		});
	}
	
	public void changeFilter(final ImageFilterOGL _parent)
	{
		mGLSurfaceview.queueEvent(new Runnable() {
			@Override
			public void run() {
				loadShader();
				generateFilterImage();
			}
		});
		
		// Posted to the UI thread separately from the GL job, so the progress view may be hidden
		// before rendering finishes.
		_parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_parent.getProgressView().setVisibility(View.GONE);
			}
		});
	}

	/*
	 * Front Buffer Render
	 */
	private void renderFrontBuffer(int width, int height)
	{
		// Draws the four layer textures with the screen primitives. The bias scale is already
		// built into their geometry, so the projection here is just the viewport size.
		int i;
		
		/* Settings Project Matrix */
		Matrix.orthoM(mProjMatrix, 0, -width*0.5f, width*0.5f, -height*0.5f, height*0.5f,-1, 1);

		/* Set front buffer viewport */
		GLES20.glViewport(0, 0, width, height);

		/* Set front buffer background color */
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		/* Clear color & depth */
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		/* Render Create Filter Layer ( Position Move Render Primitive ) */
		mShaderSimple.begin();
		// Each layer texture is drawn with the primitive of the same index.
		for (i = 0; i < 4; i++) {
			mShaderSimple.setAttrParamaters(mPrimitiveFrontBuf[i].getVertexBuffer());
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,mTargetTextureLayer[i]);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

			Matrix.setIdentityM(mMVPMatrix, 0);
			Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mPrimitiveFrontBuf[i].getWorldMatrix(), 0);

			mShaderSimple.setUniformTextureOriginal();
			mShaderSimple.setUniformModelViewProjection(mMVPMatrix);
			mPrimitiveFrontBuf[i].render();
		}
		mShaderSimple.end();
	}

	/**
	 * Composites the four layer textures at full image size into the save framebuffer. The blue
	 * clear colour shows only where no primitive covers.
	 */
	private void createFilterImageInRenderSaveLayer(int width, int height)
	{
		int i;

		if (GLCommon.mIsDebug == true) {
			Log.d(TAG, "createFilterImageInRenderSaveLayer:( " + width + ", " + height + " )");
		}

		/* Set Save frame buffer */
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mSaveFrameBuffer[0]);

		/* Settings Project Matrix */
		Matrix.orthoM(mProjMatrix, 0, -width*0.5f, width*0.5f, -height*0.5f, height*0.5f,-1, 1);

		/* Set save frame viewport */
		GLES20.glViewport(0, 0, width, height);

		/* Set save frame background color */
		GLES20.glClearColor(0.0f, 0.0f, 1.0f, 1.0f);

		/* Clear save frame */
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		/* Render Create Filter Layer ( Position Move Render Primitive ) */
		mShaderSimple.begin();
		for (i = 0; i < 4; i++) {
			mShaderSimple.setAttrParamaters(mPrimitiveSave[i].getVertexBuffer());
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,mTargetTextureLayer[i]);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

			Matrix.setIdentityM(mMVPMatrix, 0);
			Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mPrimitiveSave[i].getWorldMatrix(), 0);

			mShaderSimple.setUniformTextureOriginal();
			mShaderSimple.setUniformModelViewProjection(mMVPMatrix);
			mPrimitiveSave[i].render();
		}
		mShaderSimple.end();

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/*
	 * Save Main Filter Image
	 */
	public void saveFilterImage(final String _path)
	{
		mGLSurfaceview.queueEvent(new Runnable() {
			 @Override
			 public void run() {
				 // Reads whatever the last generateFilterImage left in the save buffer. RGBA needs
				 // 4 bytes per pixel, so a 2000x1000 image needs 8,000,000 bytes.
				 int save_w = mTexture.getWidthOrg();
				 int save_h = mTexture.getHeightOrg();
				 int save_size = save_w * save_h * 4;
				 ByteBuffer capture_byte_save = ByteBuffer.allocate(save_size);
				 capture_byte_save.clear();
				 
				 GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mSaveFrameBuffer[0]);
				 GLES20.glReadPixels(0, 0, save_w, save_h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, capture_byte_save);
				 GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				 
				 Bitmap bmp = Bitmap.createBitmap(save_w, save_h,
						 Bitmap.Config.ARGB_8888);
				 bmp.copyPixelsFromBuffer(capture_byte_save);
				 try{
					// The same temporary file name is reused, so each save overwrites the previous
					// one.
					File output = new File(ImageManager.getTemporaryDirectory(mContext), "tmp.jpg");
					File dirs = output.getParentFile();
					if (!dirs.exists()) {
						dirs.mkdir();
				    }

					FileOutputStream fos = new FileOutputStream(output);

					if (bmp != null){
						bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
					}
					fos.close();
					
					// mNewPath changes only after the write and close succeed; on any exception it
					// keeps its old value, and the error is logged only in debug mode. _path is
					// used only in log text.
					broadcastMediaMounted();
					bmp.recycle();
					
					mNewPath = output.getAbsolutePath();
					if (GLCommon.mIsDebug == true) {
						Log.d(TAG, "save image success : " + _path);	
					}
				 } catch(Exception e) {
					 if (GLCommon.mIsDebug == true) {
						 Log.e(TAG, "save image error : " + _path);	
					 }
				 }
				 
			 }
		 });
	}

	/*
	 * Save Layer Filter Image
	 */
	public void saveFilterImageLayer()
	{
		// Dumps each of the four layer framebuffers to a separate PNG on external storage; one
		// ByteBuffer is reused and cleared before each read.
		mGLSurfaceview.queueEvent(new Runnable() {
			 @Override
			 public void run() {
				 int save_w = mLayerBufferWidth;
				 int save_h = mLayerBufferHeight;
				 int save_size = save_w * save_h * 4;
				 ByteBuffer capture_byte_save = ByteBuffer.allocate(save_size);
				 
				 for (int i=0; i<4; i++) {
					 capture_byte_save.clear();
					 
					 GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferLayer[i]);
					 GLES20.glReadPixels(0, 0, save_w, save_h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, capture_byte_save);
					 GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					 
					 Bitmap bmp = Bitmap.createBitmap(save_w, save_h,
							 Bitmap.Config.ARGB_8888);
					 bmp.copyPixelsFromBuffer(capture_byte_save);
					 
					 Calendar calender = Calendar.getInstance();
					 int hour   = calender.get(Calendar.HOUR_OF_DAY);
					 int minute = calender.get(Calendar.MINUTE);
					 int second = calender.get(Calendar.SECOND);

					 // The time parts are joined without padding, so 9:05:07 becomes 957.
					 String output_filename = "/filter_image/" + GLCommon.getGraphicsRenderer() + "_layer_" + i + "_" + GLCommon.mFilterData.getName() + "_" + hour + minute + second + ".png";
					 try{
						File root = Environment.getExternalStorageDirectory();
						// The filter_image directory is not created here; if it is missing, the
						// stream constructor throws and that layer is skipped.
						FileOutputStream fos = new FileOutputStream(new File(root, output_filename));
						if (bmp != null){
							bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
						}
						fos.close();
						bmp.recycle();
						if (GLCommon.mIsDebug == true) {
							Log.d(TAG, "save image success : " + output_filename);	
						}
					 } catch(Exception e) {
						 if (GLCommon.mIsDebug == true) {
							 Log.e(TAG, "save image error : " + output_filename);	
						 }
					 }
				 }
				 
				// Sent once, after all four layers.
				broadcastMediaMounted();
			 }
		 });
	}

	/*
	 * Create Texture Layer Buffer
	 */
	private int createTargetTexture(int index, int width, int height)
	{
		int texture;

		// Indices outside 0..3 return 0 and create nothing, matching the four-entry arrays.
		if (index < 0 || 3 < index) {
			if (GLCommon.mIsDebug == true) {
				Log.e(TAG, "create target texture index error!" + index);
			}
			return 0;
		}
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		texture = textures[0];

		if (GLCommon.mIsDebug == true) {
			Log.d(TAG, "create target texture at layer buffer : " + texture);
		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

		// RGB is the default colour format unless the GPU check below selects RGBA.
		int texture_internalformat = GLES20.GL_RGB;
		int texture_format = GLES20.GL_RGB;
		/* Mali GPUs get an RGBA framebuffer texture */
		if (GLCommon.isCheckGPU("Mali") == true) {
			if (GLCommon.mIsDebug == true) {
				Log.d(TAG, "setting framebuffer texture format : Mali");
			}
			texture_internalformat = GLES20.GL_RGBA;
			texture_format = GLES20.GL_RGBA;
		}

		// A null pixel pointer only allocates storage; rendering fills it.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, texture_internalformat,
				width, height, 0,
				texture_format, GLES20.GL_UNSIGNED_BYTE, null);

		// Layer textures use nearest filtering, while the save texture below uses linear.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

		return texture;
	}

	/*
	 * Create Texture Save Buffer
	 */
	private int createTargetTextureSave(int width, int height)
	{
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		int texture = textures[0];

		if (GLCommon.mIsDebug == true) {
			Log.d(TAG, "create target texture at save buffer : " + texture);
		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		int texture_internalformat = GLES20.GL_RGB;
		int texture_format = GLES20.GL_RGB;
		/* Mali GPUs get an RGBA framebuffer texture */
		if (GLCommon.isCheckGPU("Mali") == true) {
			if (GLCommon.mIsDebug == true) {
				Log.d(TAG, "setting framebuffer texture format : Mali");
			}
			texture_internalformat = GLES20.GL_RGBA;
			texture_format = GLES20.GL_RGBA;
		}

		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, texture_internalformat,
				width, height, 0,
				texture_format, GLES20.GL_UNSIGNED_BYTE, null);

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		return texture;
	}

	/*
	 * Create Frame Buffer Layer Buffer ( Texture & Depth )
	 */
	private int createFrameBufferLayer(int depth_index, int width, int height, int targetTextureId)
	{
		int framebuffer;

		// Out-of-range indices return 0 without allocating anything.
		if (depth_index < 0 || 3 < depth_index) {
			if (GLCommon.mIsDebug == true) {
				Log.e(TAG, "create frame buffer depth index error! : " + depth_index);
			}
			return 0;
		}

		if (GLCommon.mIsDebug == true) {
			Log.d(TAG, "createFrameBufferLayer:( " + depth_index + ", " + width + ", " + height + " )");
		}

		int[] framebuffers = new int[1];
		GLES20.glGenFramebuffers(1, framebuffers, 0);
		GLCommon.checkGlError(TAG, "glGenFramebuffers");
		framebuffer = framebuffers[0];

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
		GLCommon.checkGlError(TAG, "glBindFramebuffers");

		int[] depthbuffers = new int[1];
		GLES20.glGenRenderbuffers(1, depthbuffers, 0);
		GLCommon.checkGlError(TAG, "glGenRenderbuffers");
		// The depth renderbuffer id is kept in the field so deleteLayerBuffers can free it.
		mDepthBufferLayer[depth_index] = depthbuffers[0];

		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthBufferLayer[depth_index]);
		GLCommon.checkGlError(TAG, "glBindRenderbuffers");

		// A 16-bit depth buffer the same size as the colour texture; mismatched sizes would leave
		// the framebuffer incomplete.
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
		GLCommon.checkGlError(TAG, "glRenderbufferStrage");

		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
				GLES20.GL_RENDERBUFFER, mDepthBufferLayer[depth_index]);
		GLCommon.checkGlError(TAG, "glFramebufferRenderbuffer");

		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, targetTextureId, 0);
		GLCommon.checkGlError(TAG, "glFramebufferTexture2D");

		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		// Throws only in debug mode; otherwise the incomplete framebuffer id is still returned.
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			if (GLCommon.mIsDebug == true) {
				throw new RuntimeException("Framebuffer is not complete: " +
						Integer.toHexString(status));
			}
		}

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLCommon.checkGlError(TAG, "glBindFramebuffer");
	 
		return framebuffer;
	}

	/*
	 * Create Frame Buffer Save Buffer ( Texture & Depth )
	 */
	private int createFrameBufferSave(int width, int height, int targetTextureId)
	{
		int framebuffer;

		if (GLCommon.mIsDebug == true) {
			Log.d(TAG, "createFrameBufferSave:( " + targetTextureId + ", " + width + ", " + height + " )");
		}

		int[] framebuffers = new int[1];
		GLES20.glGenFramebuffers(1, framebuffers, 0);
		GLCommon.checkGlError(TAG, "glGenFramebuffers");
		framebuffer = framebuffers[0];

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
		GLCommon.checkGlError(TAG, "glBindFramebuffers");

		int[] depthbuffers = new int[1];
		GLES20.glGenRenderbuffers(1, depthbuffers, 0);
		GLCommon.checkGlError(TAG, "glGenRenderbuffers");
		// Kept in the field so deleteSaveBuffers can free it.
		mSaveDepthBuffer[0] = depthbuffers[0];

		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mSaveDepthBuffer[0]);
		GLCommon.checkGlError(TAG, "glBindRenderbuffers");

		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
		GLCommon.checkGlError(TAG, "glRenderbufferStrage");

		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
				GLES20.GL_RENDERBUFFER, mSaveDepthBuffer[0]);
		GLCommon.checkGlError(TAG, "glFramebufferRenderbuffer");

		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, targetTextureId, 0);
		GLCommon.checkGlError(TAG, "glFramebufferTexture2D");

		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			if (GLCommon.mIsDebug == true) {
				throw new RuntimeException("Framebuffer is not complete: " +
						Integer.toHexString(status));	
			}
		}

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLCommon.checkGlError(TAG, "glBindFramebuffer");
	 
		return framebuffer;
	}

	private void setFrontBufferSize()
	{
		// These read 0 if the view has not been laid out yet.
		mBufferFinalWidth = mGLSurfaceview.getWidth();
		mBufferFinalHeight = mGLSurfaceview.getHeight();

		if (GLCommon.mIsDebug == true) {
			Log.d(TAG, "setFrontBufferSize begin : " + mBufferFinalWidth + ", " + mBufferFinalHeight);
		}

		// Odd sizes are shrunk to an even size
		if (mBufferFinalHeight % 2 == 1) {
			mBufferFinalHeight -= 5;
		}
		if (mBufferFinalWidth % 2 == 1) {
			mBufferFinalWidth -= 5;
		}

		if (GLCommon.mIsDebug == true) {
			Log.d(TAG, "setFrontBufferSize end : " + mBufferFinalWidth + ", " + mBufferFinalHeight);
		}
	}

	private void detachFrameBufferRenderBuffer()
	{
		// Attaching id 0 detaches whatever is bound to that point on the currently bound
		// framebuffer.
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, 0);
	}

	private void deleteLayerBuffers()
	{
		int i;
		for (i=0; i<4; i++) {
			// A zero id means none or already freed, so repeated calls skip it; the default
			// binding is restored before deleting.
			if (mFrameBufferLayer[i] != 0) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				GLES20.glDeleteFramebuffers(1, mFrameBufferLayer, i);
				mFrameBufferLayer[i] = 0;
			}
			if (mDepthBufferLayer[i] != 0) {
				GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER,0);
				GLES20.glDeleteRenderbuffers(1, mDepthBufferLayer, i);
				mDepthBufferLayer[i] = 0;
			}
		}
	}

	private void deleteSaveBuffers()
	{
		if (mSaveFrameBuffer[0] != 0) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glDeleteFramebuffers(1, mSaveFrameBuffer, 0);
			mSaveFrameBuffer[0] = 0;
		}
		if (mSaveDepthBuffer[0] != 0) {
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
			GLES20.glDeleteRenderbuffers(1, mSaveDepthBuffer, 0);
			mSaveDepthBuffer[0] = 0;
		}
	}

	private void deleteTargetTextureLayer()
	{
		int i;
		for (i=0; i<4; i++) {
			// All four are deleted unconditionally; GL ignores the name 0.
			GLES20.glDeleteTextures(1, mTargetTextureLayer, i);
			mTargetTextureLayer[i] = 0;
		}
	}

	private void deleteTargetTextureSave()
	{
		GLES20.glDeleteTextures(1, mSaveRenderTarget, 0);
		mSaveRenderTarget[0] = 0;
	}

	/*
	 * Shader Loader
	 */
	public void loadShader()
	{
		// Pairs the common vertex shader with the selected filter's fragment shader; it calls GL
		// directly, does not change mWaitCreateLayer, and errors are only printed.
		try {
			mShader.deleteShader();
			mShader.loadShader(mContext, R.raw.ef_simple_primitive, GLCommon.mFilterData.getIdRaw());

			if (GLCommon.mIsDebug == true) {
				Log.d(TAG, "loadShader Called : " + GLCommon.mFilterData.getName());
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void loadDefaultShader()
	{
		try {
			// Resets the per-layer wait so plain renders never sleep.
			mWaitCreateLayer = 0;
			mShader.deleteShader();
			mShader.loadShader(mContext, R.raw.ef_simple_primitive, R.raw.ef_simple_texmap);

			if (GLCommon.mIsDebug == true) {
				Log.d(TAG, "loadShader Called : " + GLCommon.mFilterData.getName());
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loadShaderArt()
	{
		try {
			mShader.deleteShader();
			mShader.loadShader(mContext, R.raw.ef_simple_primitive, R.raw.ef_art_filter);

			mWaitCreateLayer = 0;
			// A texture size id of 2 or more turns on the per-layer wait.
			if (mTexture.getTextureSizeId() >= 2) {
				// set cache layer wait for larger texture sizes
				mWaitCreateLayer = 150;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Current systems refuse this protected broadcast; the refusal is only logged.
	private void broadcastMediaMounted()
	{
		try {
			mContext.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		} catch (SecurityException e) {
			if (GLCommon.mIsDebug == true) {
				Log.e(TAG, "media broadcast refused");
			}
		}
	}

	/*
	 * Render FrontBuffer Scaling Calculation
	 */
	private void calcBiasScaleFromGLSurfaceView(int tex_w, int tex_h, int displayW, int displayH)
	{
		mBiasScale = 1.0f;
		// The image is only ever shrunk, never enlarged, and the scale follows the axis with the
		// larger overshoot in ratio. For example, a 2000x1000 image on a 1080x1776 view gives
		// ratios of 0.54 wide and 1.776 high, so the scale is 1080 / 2000 = 0.54.
		if ((tex_w > displayW) || (tex_h > displayH)) {
			// An image that already fits, such as 800x600 on a 1080x1776 view, keeps the scale at
			// 1.0.
			if ((float)displayW / (float)tex_w < (float)displayH / (float)tex_h) {
				mBiasScale = (float)displayW / (float)tex_w;
			} else {
				mBiasScale = (float)displayH / (float)tex_h;
			}
		}
	}

	/*
	 * Read Filter Image from Save Buffer
	 */
	private Bitmap getFilterImage()
	{
		// Returns the save buffer's current contents, so generateFilterImage must have run first
		// on the GL thread.
		int save_w = mTexture.getWidthOrg();
		int save_h = mTexture.getHeightOrg();
		int save_size = save_w * save_h * 4;
		ByteBuffer capture_byte_save = ByteBuffer.allocate(save_size);
		capture_byte_save.clear();

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mSaveFrameBuffer[0]);
        GLES20.glReadPixels(0, 0, save_w, save_h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, capture_byte_save);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        Bitmap bmp = Bitmap.createBitmap(save_w, save_h, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(capture_byte_save);

        return bmp;
	}

	/*
	 * Create Cache Bitmap for Art Filter
	 */
	public Bitmap createArtFilterCache()
	{
		// Order matters: the art shader must be in place before rendering, and the read must
		// follow the render.
		loadShaderArt();
		generateFilterImage();

		return getFilterImage();
	}

	private void generateFilterImage()
	{
		// All four layers are rendered before the save pass, because that pass samples the layer
		// textures.
		for (int i=0; i<4; i++) {
			createFilterImageInRenderTargetLayer(i, mLayerBufferWidth, mLayerBufferHeight);
		}
		createFilterImageInRenderSaveLayer(mSaveBufferWidth, mSaveBufferheight);
	}

	/*
	 * Set path
	 */
	public void setPath(String _path)
	{
		// Must be called before the surface is created, because initializeRenderer loads this
		// path.
		mPath = _path;
	}

	/*
	 * Get image path
	 */
	public String getNewImagePath()
	{
		// Null until a save succeeds.
		return mNewPath;
	}
}

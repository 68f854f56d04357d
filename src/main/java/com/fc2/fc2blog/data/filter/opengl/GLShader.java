/*
 * Builds and drives one GLES 2.0 shader program for the filter renderer. loadShader reads a vertex
 * and a fragment shader from raw resources and expands their #gl_include lines from string
 * resources. It then compiles and links them and caches the locations of the position, three
 * texture-coordinate and color attributes, and of the matrix and three sampler uniforms. At draw
 * time a caller brackets work with begin() and end(), and between them feeds setAttrParamaters an
 * interleaved 13-float vertex buffer and sets the uniforms. initialize() sets the -1 shader-id
 * sentinel first, and deleteShader() releases the shaders and the program.
 */
package com.fc2.fc2blog.data.filter.opengl;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import com.fc2.fc2blog.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.FloatBuffer;

public class GLShader {
	private static String TAG = "GLShader";

	/**
	 * Offsets in floats, not bytes, into each interleaved vertex: position xyz at 0, three uv
	 * pairs at 3, 5 and 7, rgba color at 9. That gives 13 floats, or 52 bytes, per vertex, the
	 * stride used in setAttrParamaters.
	 */
	private static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
	private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET_ORIGINAL = 3;
	private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET_SQUARE = 5;
	private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET_MAXSIZE = 7;
	private static final int TRIANGLE_VERTICES_DATA_COLOR_OFFSET = 9;

	private int mProgram;
	private int muMVPMatrixHandle;
	private int maPositionHandle;
	private int maTextureHandle_Original;
	private int maTextureHandle_Square;
	private int maTextureHandle_MaxSize;
	private int maColorHandle;
	private int muTextureHandle_0;
	private int muTextureHandle_1;
	private int muTextureHandle_2;
	/**
	 * Shader ids use -1 to mean none is held; createShader's failure value 0 is mapped back to -1
	 * by loadShader.
	 */
	private int mVertexShaderId;
	private int mFragmentShaderId;

	/**
	 * Sets the shader-id sentinel so deleteShader skips detaching shaders that were never created;
	 * call before loadShader.
	 */
	public void initialize() {
		mVertexShaderId = -1;
		mFragmentShaderId = -1;
	}

	/**
	 * Compiles one shader of the given GL type and returns its id, or 0 when glCreateShader or
	 * compilation fails. On a compile failure the half-built shader is deleted so it does not
	 * linger, and the info log is printed only when GLCommon.mIsDebug is set.
	 */
	private int createShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		GLCommon.checkGlError(TAG, "glCreateShader type : " + shaderType + "  shader : " + shader);
		if (shader != 0) {
			GLES20.glShaderSource(shader, source);
			GLCommon.checkGlError(TAG, "glShaderSource : " + shader);
			GLES20.glCompileShader(shader);
			GLCommon.checkGlError(TAG, "glCompileShader : " + shader);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			GLCommon.checkGlError(TAG, "glGetShaderiv : " + compiled);
			if (compiled[0] == 0) {
				if (GLCommon.mIsDebug) {
					Log.e(TAG, "Load Shader Could not compile shader " + shaderType + ":");
					Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
				}
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	/**
	 * Detaches and deletes each held shader, then unbinds and deletes the program, resetting every
	 * id to its empty value so a second call does nothing. Shaders are detached before the program
	 * is deleted because glDetachShader still needs the program id.
	 */
	public void deleteShader() {
		if (mVertexShaderId != -1) {
			if (GLCommon.mIsDebug) {
				Log.d(TAG, "delete vertex shader : " + mVertexShaderId);
			}
			GLES20.glDetachShader(mProgram, mVertexShaderId);
			GLES20.glDeleteShader(mVertexShaderId);
			mVertexShaderId = -1;
		}
		if (mFragmentShaderId != -1) {
			if (GLCommon.mIsDebug) {
				Log.d(TAG, "delete fragment shader : " + mFragmentShaderId);
			}
			GLES20.glDetachShader(mProgram, mFragmentShaderId);
			GLES20.glDeleteShader(mFragmentShaderId);
			mFragmentShaderId = -1;
		}
		if (mProgram != 0) {
			// Unbinds first so the program is not current when deleted; GL defers deleting a
			// program that is still in use.
			GLES20.glUseProgram(0);
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
	}

	/**
	 * Builds both shaders into the fields, links them into a new program and returns its id, or 0
	 * on any failure. On failure the shaders made so far are deleted, but their ids remain in the
	 * fields until loadShader resets them to -1.
	 */
	private int createProgram(String vertexSource, String fragmentSource) {
		mVertexShaderId = createShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (mVertexShaderId == 0) {
			return 0;
		}
		mFragmentShaderId = createShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (mFragmentShaderId == 0) {
			GLES20.glDeleteShader(mVertexShaderId);
			return 0;
		}

		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, mVertexShaderId);
			GLCommon.checkGlError(TAG, "glAttachVertexShader");
			GLES20.glAttachShader(program, mFragmentShaderId);
			GLCommon.checkGlError(TAG, "glAttachFragmentShader");
			GLES20.glLinkProgram(program);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			// A failed link deletes the program, then both shaders are deleted below.
			if (linkStatus[0] != GLES20.GL_TRUE) {
				if (GLCommon.mIsDebug) {
					Log.e(TAG, "createProgram Could not link program: ");
					Log.e(TAG, GLES20.glGetProgramInfoLog(program));
				}
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		// Covers both glCreateProgram returning 0 and a failed link; on success the shaders stay
		// attached for deleteShader to detach later.
		if (program == 0) {
			GLES20.glDeleteShader(mVertexShaderId);
			GLES20.glDeleteShader(mFragmentShaderId);
		}
		return program;
	}

	/**
	 * Reads the stream as UTF-8 text line by line, ending every line, the last included, with a
	 * newline. The caller opens and closes the stream.
	 */
	public static final String makeStringFromIS(Context context, InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuffer buf = new StringBuffer();
		while (true) {
			String str = reader.readLine();
			if (str == null) {
				break;
			}
			buf.append(str).append("\n");
		}
		return buf.toString();
	}

	/**
	 * Reads lines the same way as makeStringFromIS, but replaces any line containing #gl_include
	 * with a shared GLSL snippet from the string resources, followed by two newlines. Only one
	 * level is expanded: inserted text is not scanned again.
	 */
	public static final String makeStringFromIsEx(Context context, InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuffer buf = new StringBuffer();
		while (true) {
			String str = reader.readLine();
			if (str == null) {
				break;
			}
			// "#gl_include" lines are replaced by the named snippet from the string resources
			if (str.contains("#gl_include")) {
				// Order matters because contains matches substrings: circle_mask_black_smooth must
				// be tested before circle_mask_black, or an include of the smooth variant would
				// pull in the plain one. An include naming none of these yields only the two blank
				// lines.
				if (str.contains("circle_mask_black_smooth")) {
					buf.append(context.getString(R.string.circle_mask_black_smooth));
				} else if (str.contains("circle_mask_white")) {
					buf.append(context.getString(R.string.circle_mask_white));
				} else if (str.contains("circle_mask_black")) {
					buf.append(context.getString(R.string.circle_mask_black));
				} else if (str.contains("tone_curve")) {
					buf.append(context.getString(R.string.tone_curve));
				} else if (str.contains("photoshop_libs")) {
					buf.append(context.getString(R.string.photoshop_libs));
				} else if (str.contains("tone_mapping")) {
					buf.append(context.getString(R.string.tone_mapping));
				} else if (str.contains("functions")) {
					buf.append(context.getString(R.string.functions));
				} else if (str.contains("variable_attribute")) {
					buf.append(context.getString(R.string.variable_attribute));
				} else if (str.contains("variable_uniform")) {
					buf.append(context.getString(R.string.variable_uniform));
				} else if (str.contains("variable_varying")) {
					buf.append(context.getString(R.string.variable_varying));
				}
				buf.append("\n").append("\n");
			} else {
				buf.append(str).append("\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Loads, compiles and links the two raw-resource shaders and caches all handles. It returns
	 * without a program when GLCommon.isCheckActivityFinishingEx reports true or linking fails, so
	 * callers check isLoaded. Missing attributes or uniforms throw only when GLCommon.mIsDebug is
	 * set; otherwise the handle stays -1.
	 */
	public void loadShader(Context context, int vertexShaderResourceId, int fragmentShaderResourceId) throws Resources.NotFoundException, IOException
	{
		if (GLCommon.isCheckActivityFinishingEx(context)) {
			return;
		}
		Resources res = context.getResources();
		InputStream iStream;
		// Each stream is closed in a finally block so a read error does not leave it open; the
		// IOException still reaches the caller.
		iStream = res.openRawResource(vertexShaderResourceId);
		final String vertexShaderString;
		try {
			vertexShaderString = makeStringFromIsEx(context, iStream);
		} finally {
			iStream.close();
		}
		iStream = res.openRawResource(fragmentShaderResourceId);
		final String fragmentShaderString;
		try {
			fragmentShaderString = makeStringFromIsEx(context, iStream);
		} finally {
			iStream.close();
		}

		if(GLCommon.mIsDebugGenShader) {
			Log.d(TAG, "**Generate Fragment Shader**");
			Log.d(TAG, fragmentShaderString);
			Log.d(TAG, "-- -- -- -- -- -- -- -- -- -- -- -- -- -- -- --");
		}

		mProgram = createProgram(vertexShaderString, fragmentShaderString);
		if (mProgram == 0) {
			// Restores the -1 sentinel because createProgram has already deleted the shaders, so
			// deleteShader will not touch them again.
			mVertexShaderId = -1;
			mFragmentShaderId = -1;
			if (GLCommon.mIsDebug) {
				Log.e(TAG, "createProgram Error!");
			}
			return;
		}
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "position");
		if (maPositionHandle == -1 && GLCommon.mIsDebug) {
			Log.e(TAG, "Could not get attrib location position");
			throw new RuntimeException("Could not get attrib location for aPosition");
		}
		maTextureHandle_Original = GLES20.glGetAttribLocation(mProgram, "texcoord_0");
		if (maTextureHandle_Original == -1 && GLCommon.mIsDebug) {
			Log.e(TAG, "Could not get attrib location texcoord_0");
			throw new RuntimeException("Could not get attrib location for aTextureCoord[0]");
		}
		maTextureHandle_Square = GLES20.glGetAttribLocation(mProgram, "texcoord_1");
		if (maTextureHandle_Square == -1 && GLCommon.mIsDebug) {
			Log.e(TAG, "Could not get attrib location texcoor_1");
			throw new RuntimeException("Could not get attrib location for aTextureCoord[1]");
		}
		maTextureHandle_MaxSize = GLES20.glGetAttribLocation(mProgram, "texcoord_2");
		if (maTextureHandle_MaxSize == -1 && GLCommon.mIsDebug) {
			Log.e(TAG, "Could not get attrib location texcoord_2");
			throw new RuntimeException("Could not get attrib location for aTextureCoord[2]");
		}
		maColorHandle = GLES20.glGetAttribLocation(mProgram, "color");
		if (maColorHandle == -1 && GLCommon.mIsDebug) {
			Log.e(TAG, "Could not get attrib location color");
			throw new RuntimeException("Could not get attrib location for color");
		}
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "modelViewProjectionMatrix");
		if (muMVPMatrixHandle == -1 && GLCommon.mIsDebug) {
			Log.e(TAG, "not found uniform params modelViewProjectionMatrix");
			throw new RuntimeException("Could not get uniform params for modelViewProjectionMatrix");
		}
		muTextureHandle_0 = GLES20.glGetUniformLocation(mProgram, "texture_0");
		if (muTextureHandle_0 == -1 && GLCommon.mIsDebug) {
			Log.e(TAG, "not found uniform params texture_0");
			throw new RuntimeException("Could not get uniform params for texture_0");
		}
		// Unlike the lookups above, a missing texture_1 or texture_2 only logs, even in debug
		// mode, so a program without these samplers is still accepted.
		muTextureHandle_1 = GLES20.glGetUniformLocation(mProgram, "texture_1");
		if (muTextureHandle_1 == -1 && GLCommon.mIsDebug) {
			Log.e(TAG, "not found uniform params texture_1");
		}
		muTextureHandle_2 = GLES20.glGetUniformLocation(mProgram, "texture_2");
		if (muTextureHandle_2 == -1 && GLCommon.mIsDebug) {
			Log.e(TAG, "not found uniform params texture_2");
		}
	}

	/**
	 * Points each attribute at its slice of the interleaved client-side vertex buffer.
	 * Buffer.position counts floats, so GL reads from byte offset position times 4, and the
	 * 52-byte stride steps one whole 13-float vertex. For example, color starts at float 9, byte
	 * 36, of every vertex. The buffer's position is left at 9 afterwards.
	 */
	public void setAttrParamaters(FloatBuffer vertexBuffer) {
		((Buffer) vertexBuffer).position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
		GLES20.glVertexAttribPointer(getHandlePosition(), 3, GLES20.GL_FLOAT, false, 52, vertexBuffer);
		GLCommon.checkGlError(TAG, "glVertexAttribPointer maPosition");
		GLES20.glEnableVertexAttribArray(getHandlePosition());
		GLCommon.checkGlError(TAG, "glEnableVertexAttribArray maPositionHandle");
		((Buffer) vertexBuffer).position(TRIANGLE_VERTICES_DATA_UV_OFFSET_ORIGINAL);
		GLES20.glVertexAttribPointer(getHandleTextureOriginal(), 2, GLES20.GL_FLOAT, false, 52, vertexBuffer);
		GLCommon.checkGlError(TAG, "glVertexAttribPointer maTextureHandle");
		GLES20.glEnableVertexAttribArray(getHandleTextureOriginal());
		GLCommon.checkGlError(TAG, "glEnableVertexAttribArray maTextureHandle");
		((Buffer) vertexBuffer).position(TRIANGLE_VERTICES_DATA_UV_OFFSET_SQUARE);
		GLES20.glVertexAttribPointer(getHandleTextureSquare(), 2, GLES20.GL_FLOAT, false, 52, vertexBuffer);
		GLCommon.checkGlError(TAG, "glVertexAttribPointer maTextureHandle");
		GLES20.glEnableVertexAttribArray(getHandleTextureSquare());
		GLCommon.checkGlError(TAG, "glEnableVertexAttribArray maTextureHandle");
		((Buffer) vertexBuffer).position(TRIANGLE_VERTICES_DATA_UV_OFFSET_MAXSIZE);
		GLES20.glVertexAttribPointer(getHandleTextureMaxSize(), 2, GLES20.GL_FLOAT, false, 52, vertexBuffer);
		GLCommon.checkGlError(TAG, "glVertexAttribPointer maTextureHandle");
		GLES20.glEnableVertexAttribArray(getHandleTextureMaxSize());
		GLCommon.checkGlError(TAG, "glEnableVertexAttribArray maTextureHandle");
		((Buffer) vertexBuffer).position(TRIANGLE_VERTICES_DATA_COLOR_OFFSET);
		GLES20.glVertexAttribPointer(getHandleColor(), 4, GLES20.GL_FLOAT, false, 52, vertexBuffer);
		GLCommon.checkGlError(TAG, "glVertexAttribPointer maColorHandle");
		GLES20.glEnableVertexAttribArray(getHandleColor());
		GLCommon.checkGlError(TAG, "glEnableVertexAttribArray maColorHandle");
	}

	/**
	 * Uploads one 4x4 matrix from the start of the array without transposing; the program must be
	 * current via begin().
	 */
	public void setUniformModelViewProjection(float[] mvpMatrix) {
		GLES20.glUniformMatrix4fv(getHandleModelViewProjection(), 1, false, mvpMatrix, 0);
	}

	/**
	 * Binds the texture_0 sampler to texture unit 0, and the two methods below bind texture_1 and
	 * texture_2 to units 1 and 2, so the caller binds matching textures to those units. Like every
	 * glUniform call, these affect the program made current by begin().
	 */
	public void setUniformTextureOriginal() {
		GLES20.glUniform1i(muTextureHandle_0, 0);
	}

	public void setUniformTextureSquare() {
		GLES20.glUniform1i(muTextureHandle_1, 1);
	}

	public void setUniformTextureMaxsize() {
		GLES20.glUniform1i(muTextureHandle_2, 2);
	}

	/**
	 * Makes this program current; after a failed load mProgram is 0, which leaves no program
	 * bound.
	 */
	public void begin() {
		GLES20.glUseProgram(mProgram);
	}

	public void end() {
		GLES20.glUseProgram(0);
	}

	/**
	 * True only after loadShader has linked a program and before deleteShader releases it.
	 */
	public boolean isLoaded() {
		return mProgram != 0 ? true : false;
	}

	/**
	 * The getters return locations cached by loadShader: -1 when a name was not found outside
	 * debug mode, and not cleared by deleteShader.
	 */
	public int getHandlePosition() {
		return maPositionHandle;
	}

	public int getHandleModelViewProjection() {
		return muMVPMatrixHandle;
	}

	public int getHandleTextureOriginal() {
		return maTextureHandle_Original;
	}

	public int getHandleTextureSquare() {
		return maTextureHandle_Square;
	}

	public int getHandleTextureMaxSize() {
		return maTextureHandle_MaxSize;
	}

	public int getHandleColor() {
		return maColorHandle;
	}
}

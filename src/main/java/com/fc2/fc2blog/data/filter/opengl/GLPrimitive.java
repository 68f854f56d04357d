package com.fc2.fc2blog.data.filter.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One textured quad (4 vertices, drawn as a triangle strip) for one quarter of the image.
 * Quarter i is taken from the power-of-two texture: 0 top left, 1 top right, 2 bottom left,
 * 3 bottom right, each widthPot/2 x heightPot/2 texels.
 *
 * Vertex layout (13 floats, 52 bytes, as GLShader.setAttrParamaters reads it):
 * position xyz, texcoord_0 (coordinates into the bound texture), texcoord_1 (position in the
 * original image, 0..1 on each axis, v down), texcoord_2 (position in the image divided by its
 * longer side, 0.5 at the centre, so circles stay round), color rgba (white).
 *
 * Layers hold their quarter with the top row of the quarter in texture row 0 (the same way up
 * as the source texture), so layer textures are sampled with t = 0 at the top of the quarter.
 */
public class GLPrimitive {

	private static final int VERTEX_COUNT = 4;
	private static final int VERTEX_FLOATS = GLCommon.TRIANGLE_VERTICES_DATA_STRIDE_BYTES / GLCommon.FLOAT_SIZE_BYTES;

	private FloatBuffer mVertexBuffer;
	private float[] mWorldMatrix = new float[GLCommon.MATRIX_SIZE];

	public void initialize() {
		mVertexBuffer = ByteBuffer.allocateDirect(VERTEX_COUNT * GLCommon.TRIANGLE_VERTICES_DATA_STRIDE_BYTES)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		Matrix.setIdentityM(mWorldMatrix, 0);
	}

	/**
	 * Quad filling a layer target (widthPot/2 x heightPot/2, ortho centred) with quarter i of
	 * the source texture, turned upside down so that the top row of the quarter lands in row 0
	 * of the target.
	 */
	public void createLayerReversal(int index, GLTexture texture) {
		int halfW = texture.getWidthPot() / 2;
		int halfH = texture.getHeightPot() / 2;
		int x0 = (index % 2) * halfW;
		int y0 = (index / 2) * halfH;
		float s0 = (float) x0 / texture.getWidthPot();
		float s1 = (float) (x0 + halfW) / texture.getWidthPot();
		float t0 = (float) y0 / texture.getHeightPot();
		float t1 = (float) (y0 + halfH) / texture.getHeightPot();

		setQuad(texture, halfW * 0.5f, halfH * 0.5f, x0, y0, x0 + halfW, y0 + halfH, s0, s1, t0, t1, true);
		Matrix.setIdentityM(mWorldMatrix, 0);
	}

	/**
	 * Quad showing the image part of layer i on the screen, upright, for an image scaled to
	 * (halfWidth * 2) x (halfHeight * 2) and centred in the view.
	 */
	public void createLayerReversalPosMove(int index, GLTexture texture, float halfWidth, float halfHeight) {
		float scaleX = halfWidth * 2.0f / texture.getWidthOrg();
		float scaleY = halfHeight * 2.0f / texture.getHeightOrg();
		int[] part = getImagePart(index, texture);
		float left = -halfWidth + part[0] * scaleX;
		float right = -halfWidth + part[2] * scaleX;
		float top = halfHeight - part[1] * scaleY;
		float bottom = halfHeight - part[3] * scaleY;
		float s1 = (float) (part[2] - part[0]) / (texture.getWidthPot() / 2);
		float t1 = (float) (part[3] - part[1]) / (texture.getHeightPot() / 2);

		setQuad(texture, (right - left) * 0.5f, (top - bottom) * 0.5f,
				part[0], part[1], part[2], part[3], 0.0f, s1, 0.0f, t1, false);
		Matrix.setIdentityM(mWorldMatrix, 0);
		Matrix.translateM(mWorldMatrix, 0, (left + right) * 0.5f, (top + bottom) * 0.5f, 0.0f);
	}

	/**
	 * Quad placing the image part of layer i in the save target (original size, ortho centred),
	 * upside down so that glReadPixels (row 0 = bottom) gives the image top row first.
	 */
	public void createSaveLayerReversalPosMove(int index, GLTexture texture) {
		int[] part = getImagePart(index, texture);
		float left = -texture.getWidthOrg() * 0.5f + part[0];
		float right = -texture.getWidthOrg() * 0.5f + part[2];
		float low = -texture.getHeightOrg() * 0.5f + part[1];
		float high = -texture.getHeightOrg() * 0.5f + part[3];
		float s1 = (float) (part[2] - part[0]) / (texture.getWidthPot() / 2);
		float t1 = (float) (part[3] - part[1]) / (texture.getHeightPot() / 2);

		setQuad(texture, (right - left) * 0.5f, (high - low) * 0.5f,
				part[0], part[1], part[2], part[3], 0.0f, s1, 0.0f, t1, true);
		Matrix.setIdentityM(mWorldMatrix, 0);
		Matrix.translateM(mWorldMatrix, 0, (left + right) * 0.5f, (low + high) * 0.5f, 0.0f);
	}

	public FloatBuffer getVertexBuffer() {
		return mVertexBuffer;
	}

	public float[] getWorldMatrix() {
		return mWorldMatrix;
	}

	public void render() {
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
	}

	/**
	 * Part of quarter i covered by the original image, in image pixels: left, top, right,
	 * bottom. Empty (right == left or bottom == top) when the quarter is all padding.
	 */
	private static int[] getImagePart(int index, GLTexture texture) {
		int halfW = texture.getWidthPot() / 2;
		int halfH = texture.getHeightPot() / 2;
		int x0 = (index % 2) * halfW;
		int y0 = (index / 2) * halfH;
		int x1 = Math.max(x0, Math.min(x0 + halfW, texture.getWidthOrg()));
		int y1 = Math.max(y0, Math.min(y0 + halfH, texture.getHeightOrg()));
		return new int[] { x0, y0, x1, y1 };
	}

	/**
	 * Writes a quad of half size hx, hy around the origin, in strip order top left, bottom left,
	 * top right, bottom right. (px0, py0)-(px1, py1) is the covered image area in pixels (y down),
	 * s0/s1 the texture_0 u at px0/px1 and t0/t1 the texture_0 v at py0/py1. turned puts row py0
	 * at the bottom edge instead of the top.
	 */
	private void setQuad(GLTexture texture, float hx, float hy, float px0, float py0, float px1, float py1,
			float s0, float s1, float t0, float t1, boolean turned) {
		float[] data = new float[VERTEX_COUNT * VERTEX_FLOATS];
		float pyTop = turned ? py1 : py0;
		float pyBottom = turned ? py0 : py1;
		float tTop = turned ? t1 : t0;
		float tBottom = turned ? t0 : t1;
		float[][] corners = {
				{ -hx, hy, s0, tTop, px0, pyTop },
				{ -hx, -hy, s0, tBottom, px0, pyBottom },
				{ hx, hy, s1, tTop, px1, pyTop },
				{ hx, -hy, s1, tBottom, px1, pyBottom },
		};
		float w = texture.getWidthOrg();
		float h = texture.getHeightOrg();
		float longer = Math.max(w, h);
		for (int v = 0; v < VERTEX_COUNT; v++) {
			int o = v * VERTEX_FLOATS;
			float[] c = corners[v];
			data[o] = c[0];
			data[o + 1] = c[1];
			data[o + 2] = 0.0f;
			data[o + 3] = c[2];
			data[o + 4] = c[3];
			data[o + 5] = c[4] / w;
			data[o + 6] = c[5] / h;
			data[o + 7] = 0.5f + (c[4] - w * 0.5f) / longer;
			data[o + 8] = 0.5f + (c[5] - h * 0.5f) / longer;
			data[o + 9] = 1.0f;
			data[o + 10] = 1.0f;
			data[o + 11] = 1.0f;
			data[o + 12] = 1.0f;
		}
		mVertexBuffer.clear();
		mVertexBuffer.put(data);
		mVertexBuffer.position(0);
	}
}

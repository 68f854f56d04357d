/*
 * Bundles a pen's two paints and two paths with a scale factor. Getters hand back the held objects
 * themselves, so drawing into a returned Path changes this pen's state.
 */
package com.fc2.fc2blog.data;

import android.graphics.Paint;
import android.graphics.Path;

/**
 *
 * 筆の種類を記憶するクラス<br>
 *
 */
public class Pen {

	private Paint pencil; // 鉛筆ペイント
	private Paint edge; // 鉛筆ペイントの縁
	/**
	 * Both paths start empty and non-null, while pencil and edge stay null until set.
	 */
	private Path path = new Path(); // パス
	private Path realPath = new Path(); // 実物保存用パス
	/**
	 * Defaults to 1.0, meaning no scaling; setScale accepts any value without clamping.
	 */
	private float scale = 1.0f;

	public Pen(){

	}

	public Paint getPencil() {
		return pencil;
	}

	public void setPencil(Paint pencil) {
		this.pencil = pencil;
	}

	public Paint getEdge() {
		return edge;
	}

	public void setEdge(Paint edge) {
		this.edge = edge;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public Path getRealPath() {
		return realPath;
	}

	public void setRealPath(Path realPath) {
		this.realPath = realPath;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
}

package com.fc2.fc2blog.data;

/**
 * 配置したスタンプの位置情報
 */
public class StampPoint {

	/** Screen location of the stamp layer when the stamp was placed. */
	private int[] location;
	/** Screen position of the stamp's top left. */
	private float x;
	private float y;
	/** Position on the picture, in picture pixels. */
	private float xOnPic;
	private float yOnPic;
	/** Screen to picture factor; 1 means no scaling. */
	private float scale;
	private Stamp stamp;

	public StampPoint() {
	}

	public int[] getLocation() {
		return location;
	}

	public void setLocation(int[] location) {
		// A copy: the caller's array is refilled later.
		this.location = location == null ? null : location.clone();
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getxOnPic() {
		return xOnPic;
	}

	public void setxOnPic(float xOnPic) {
		this.xOnPic = xOnPic;
	}

	public float getyOnPic() {
		return yOnPic;
	}

	public void setyOnPic(float yOnPic) {
		this.yOnPic = yOnPic;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public Stamp getStamp() {
		return stamp;
	}

	public void setStamp(Stamp stamp) {
		this.stamp = stamp;
	}
}

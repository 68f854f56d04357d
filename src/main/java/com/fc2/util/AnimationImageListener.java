/*
 * Volley ImageLoader listener bound to one ImageView. A successful load sets the bitmap and plays
 * the given animation resource; otherwise a default or error drawable is shown. A resource id of 0
 * means no image, so the view is left unchanged in that case.
 */
package com.fc2.util;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 画像ダウンロード時にアニメーションイベントをアタッチするリスナーです.
 */
public class AnimationImageListener implements ImageLoader.ImageListener
{
	/** ImageView */
	private ImageView mImageView;
	/** デフォルト イメージリソースID */
	private int mDefaultImageResId;
	/** エラーイメージリソースID */
	private int mErrorImageResId;
	/** アニメーション リソースID */
	private int mAnimationResId;
	/** コンテキスト */
	private Context mContext;

	/**
	 * コンストラクター
	 *
	 * @param context
	 * @param imageView
	 * @param defaultImageResId
	 * @param errorImageResId
	 * @param animationId
	 */
	public AnimationImageListener(final Context context, final ImageView imageView, final int defaultImageResId, final int errorImageResId, final int animationId)
	{
		this.mImageView = imageView;
		this.mDefaultImageResId = defaultImageResId;
		this.mErrorImageResId = errorImageResId;
		this.mContext = context;
		this.mAnimationResId = animationId;
	}

	@Override
	public void onErrorResponse(final VolleyError error)
	{
		if (this.mErrorImageResId != 0)
		{
			this.mImageView.setImageResource(mErrorImageResId);
		}
	}

	@Override
	public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate)
	{
		// Volley can call onResponse with a null bitmap while the download is still running; the
		// default image is shown then, and the animation plays only once a real bitmap arrives.
		if (response.getBitmap() != null)
		{
			this.mImageView.setImageBitmap(response.getBitmap());
			this.mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, mAnimationResId));
		}
		else if (this.mDefaultImageResId != 0)
		{
			this.mImageView.setImageResource(mDefaultImageResId);
		}
	}

}

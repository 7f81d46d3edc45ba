/*
 * Loads images into ImageView widgets with Glide through a lazily created singleton that holds no
 * state. Every method starts one Glide request bound to the view's context. The variants differ
 * only in placeholder and error images, circle or rounded-corner transforms, target size and disk
 * caching.
 */
package com.ralvador.app.pairing.old.httphelper;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralvador.app.pairing.R;

public class ImageLoadHelper {
	private static ImageLoadHelper mImageLoadHelper = null;
	
	public static ImageLoadHelper getInstance()
	{
		if (mImageLoadHelper == null)
			mImageLoadHelper = new ImageLoadHelper();
		return mImageLoadHelper;
	}

	/**
	 * The caller's resource id serves as both the placeholder and the error image, with a circle
	 * crop applied.
	 */
	public void loadWihtRound(ImageView mImageView, Object url,
			Integer defResourceId) {
		RequestOptions.bitmapTransform(new CircleCrop());
		Glide.with(mImageView.getContext())
				.load(url).error(defResourceId).placeholder(defResourceId).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mImageView);
	}
	public void loadWihtRound(ImageView mImageView, Object url) {
		Glide.with(mImageView.getContext())
				.load(url).error(R.mipmap.bg_empty).placeholder(R.mipmap.bg_empty).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mImageView);
	}

	/**
	 * Only a placeholder is set here. No error image and no transform are applied.
	 */
	public void load(ImageView mImageView, Object url, Integer defResourceId) {
		Glide.with(mImageView.getContext())
				.load(url).placeholder(defResourceId).into(mImageView);
	}
	/**
	 * Loads at the original size with full disk caching. PREFER_RGB_565 uses 2 bytes per pixel
	 * instead of 4 when the image has no alpha, which reduces memory for large previews.
	 */
	public void loadPreviewImage(ImageView mImageView, Object url ) {
		RequestOptions options = new RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.ALL) // 缓存全尺寸
				.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) // 加载原始图大小
				.format(DecodeFormat.PREFER_RGB_565)
				.placeholder(R.mipmap.bg_empty).error(R.mipmap.bg_empty);

		Glide.with(mImageView.getContext())
				.load(url).apply(options).into(mImageView);
	}
	public void load(ImageView mImageView, Object url) {
		Glide.with(mImageView.getContext())
				.load(url).placeholder(R.mipmap.bg_empty).into(mImageView);
	}

	/**
	 * Sets no placeholder or error image.
	 */
	public void loadNotDef(ImageView mImageView, Object url) {
		Glide.with(mImageView.getContext())
				.load(url).into(mImageView);
	}
	/**
	 * The caller's options are applied after the placeholder and error image, so they can replace
	 * them. The disk cache strategy is set last, so ALL always wins.
	 */
	public void loadImageWithCreateShow(ImageView mImageView,String url,Integer defResourceId,RequestOptions options){
		Glide.with(mImageView.getContext()).load(url).error(defResourceId).placeholder(defResourceId)
				.apply(options)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageView);
	}

	public void loadImageWithCreateShow(ImageView mImageView,String url){

		// Fixes the size at 225×135 with a 10-pixel corner radius.
		RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10)).override(225, 135);

		Glide.with(mImageView.getContext()).load(url).error(R.mipmap.bg_empty).placeholder(R.mipmap.bg_empty)
				.apply(options)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageView);
	}

}

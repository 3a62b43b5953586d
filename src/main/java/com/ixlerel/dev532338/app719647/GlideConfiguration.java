/*
 * A Glide module that sets the builder to prefer ARGB_8888 when decoding images and adds no
 * components to Glide.
 */
package com.ixlerel.dev532338.app719647;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

   @Override
   public final void applyOptions(Context context, GlideBuilder builder) {
      // prefer ARGB_8888 bitmaps for better image quality
      builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
   }

   /**
    * Left empty, so no custom loaders or decoders are registered.
    */
   @Override
   public void registerComponents(Context context, Glide glide) {
   }

}

package com.ixlerel.dev532338.app719647;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Changes only the decode format on the builder.
 */
public class GlideConfiguration implements a {

   @Override
   public final void a(GlideBuilder builder) {
      // prefer ARGB_8888 bitmaps for better image quality
      builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
   }

}

/*
 * Static helpers that load an image from a URL string or a resource id into an ImageView through
 * Glide, using the same placeholder for both the loading and the error state. The short overloads
 * only add a default drawable and delegate to the full ones. The full ones build one Glide
 * request: plain center-cropped, center-cropped and then rounded by GlideRoundTransform, or
 * circle-cropped by GlideCircleTransform.
 */
package com.velreria.hongdou.utils.glideUtils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velreria.hongdou.R;

public class SetGlideImageView {
    /**
     * Falls back to default_cover_1 as both placeholder and error image.
     */
    public static void setImage(Context pContext, String uri, ImageView iv) {
        setImage(pContext, uri, iv, R.mipmap.default_cover_1);
    }

    public static void setImage(Context pContext, String uri, ImageView iv, int placeholder) {
        Glide.with(pContext)
                .load(uri)
                .placeholder(placeholder)
                .error(placeholder)
                .centerCrop()
                .into(iv);
    }

    public static void setRoundImage(Context pContext, String uri, ImageView iv, int px) {
        setRoundImage(pContext, uri, iv, px, R.mipmap.default_cover_1);
    }

    public static void setRoundImage(Context pContext, int id, ImageView iv, int px) {
        setRoundImage(pContext, id, iv, px, R.mipmap.default_cover_1);
    }

    public static void setRoundImage(Context pContext, int id, ImageView iv, int px, int placeholder) {
        // Same chain as the String overload, but Glide loads the int as a drawable resource id
        // rather than a URL.
        Glide.with(pContext)
                .load(id)
                .placeholder(placeholder)
                .error(placeholder)
                .centerCrop()
                .transform(new GlideRoundTransform(pContext, px))
                .into(iv);
    }

    public static void setRoundImage(Context pContext, String uri, ImageView iv, int px, int placeholder) {
        Glide.with(pContext)
                .load(uri)
                .placeholder(placeholder)
                .error(placeholder)
                .centerCrop()
                .transform(new GlideRoundTransform(pContext, px))
                .into(iv);
    }

    public static void setCircleImage(Context pContext, String uri, ImageView iv, int placeholder) {
        // Unlike the other helpers there is no centerCrop here, so the output depends on
        // GlideCircleTransform alone.
        Glide.with(pContext)
                .load(uri)
                .placeholder(placeholder)
                .error(placeholder)
                .transform(new GlideCircleTransform(pContext))
                .into(iv);
    }

    /**
     * The default here is an avatar image (default_avatar_4), not the cover image used by the
     * other defaults.
     */
    public static void setCircleImage(Context pContext, String uri, ImageView iv) {
        setCircleImage(pContext, uri, iv, R.mipmap.default_avatar_4);
    }
}

/*
 * Narrows RequestOptions.apply so it returns GlideOptions, keeping the subclass type through a
 * chain of option calls.
 */
package com.driver.www.base;

import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's RequestOptions type: GlideRequests stores its default options as GlideOptions.
 */
public final class GlideOptions extends RequestOptions {

    @NonNull
    @Override
    public GlideOptions apply(@NonNull RequestOptions other) {
        // RequestOptions.apply returns this instance or a clone of it, both GlideOptions.
        return (GlideOptions) super.apply(other);
    }
}

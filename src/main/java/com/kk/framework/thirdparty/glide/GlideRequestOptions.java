/*
 * Narrows Glide's RequestOptions so that each chained setter returns GlideRequestOptions,
 * mirroring the option setters of GlideRequestBuilder. Each override forwards to super and casts
 * the result, except P, which calls super and returns this. No fields are added, so all option
 * state lives in RequestOptions. GlideRequestManager.u converts plain options into this type.
 */
package com.kk.framework.thirdparty.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Being final, this class can have no subclass, so every instance is exactly GlideRequestOptions,
 * and the casts below depend on super returning such an instance or a copy of it.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float f) {
        // The 0.0 to 1.0 range is declared by the annotation only; no check happens here before
        // forwarding.
        return (GlideRequestOptions) super.sizeMultiplier(f);
    }


    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a0(boolean b) {
        return (GlideRequestOptions) super.a0(b);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions b0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.b0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions f0(boolean b) {
        return (GlideRequestOptions) super.f0(b);
    }


    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Super merges in the settings from the passed options. GlideRequestManager.u calls this
        // on a new instance to convert plain RequestOptions.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    @NonNull
    public GlideRequestOptions b() {
        // Unlike most overrides here, this one has no @CheckResult, so lint does not flag a caller
        // that ignores its return value.
        return (GlideRequestOptions) super.b();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions e() {
        return (GlideRequestOptions) super.e();
    }

    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        // Returns the superclass copy typed as GlideRequestOptions, so the copy can be chained
        // without a cast.
        return (GlideRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions decode(@NonNull Class<?> clazz) {
        return (GlideRequestOptions) super.decode(clazz);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions j(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.j(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions l(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.l(drawable);
    }

    @NonNull
    @Override
    public GlideRequestOptions P() {
        // The value from super is dropped and this instance is returned, so the chain continues on
        // the receiver itself.
        super.P();
        return this;
    }


    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions Q(boolean b) {
        return (GlideRequestOptions) super.Q(b);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions S(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.S(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions T(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.T(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y y) {
        // Y binds the option to its value type at compile time.
        return (GlideRequestOptions) super.set(option, y);
    }



    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions Y(@NonNull g_2 setting) {
        // The g_2 setting is forwarded unchanged, and the result is cast as in the other setters.
        return (GlideRequestOptions) super.Y(setting);
    }

}

/*
 * Narrows Glide's RequestBuilder so that each chained call keeps returning GlideRequestBuilder
 * instead of the base type. Each override forwards its arguments unchanged to the superclass. It
 * then either casts the superclass result back to this type, or drops that result and returns
 * this. No fields are added, so all request settings live in the superclass, and the transcode
 * type parameter fixes the resource type the finished request yields. The constructor has package
 * access, and GlideRequestManager.as in the same package creates the instances.
 */
package com.kk.framework.thirdparty.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {

    /**
     * Only code in this package can call this, and GlideRequestManager.as passes itself as the
     * request manager.
     */
    GlideRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull RequestManager requestManager,
                           @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> e() {
        // The cast holds only while super returns this builder or a copy that keeps the runtime
        // class GlideRequestBuilder. Any other result throws ClassCastException here, and the same
        // rule covers every casting override below.
        return (GlideRequestBuilder<TranscodeType>) super.e();
    }

    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The copy comes back typed as GlideRequestBuilder, so a configured builder can be
        // branched into variants without the caller casting.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }


    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> clazz) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy
    (@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }


    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> j(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.j(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> l(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.l(drawable);
    }


    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> m0(@Nullable RequestBuilder<TranscodeType> thumbRequestBuilder) {
        // Unlike the casting overrides, this drops the value from super and returns this, so the
        // chain carries on with the receiver itself. Both load overloads, x0 and g0 follow the
        // same pattern.
        super.m0(thumbRequestBuilder);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // Any model object is accepted, null included per the annotation. A model whose static
        // type is String goes to the more specific overload below through Java overload
        // resolution.
        super.load(model);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        super.load(string);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> Q(boolean b) {
        return (GlideRequestBuilder<TranscodeType>) super.Q(b);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> S(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.S(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> T(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.T(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
        // Y ties the value to the option's type, so a mismatched option and value pair fails at
        // compile time rather than when the request loads.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> Y(@NonNull com.bumptech.glide.load.g_2 setting) {
        return (GlideRequestBuilder<TranscodeType>) super.Y(setting);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float f) {
        // The 0.0 to 1.0 range is only declared by the annotation; this override checks nothing
        // before forwarding.
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(f);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> a0(boolean b) {
        return (GlideRequestBuilder<TranscodeType>) super.a0(b);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> x0(@Nullable RequestBuilder<TranscodeType> thumbRequestBuilder) {
        // Same pattern as m0: the super result is dropped and this builder is returned.
        super.x0(thumbRequestBuilder);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> b0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.b0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> f0(boolean b) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(b);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> g0(@Nullable RequestListener<TranscodeType> requestListener) {
        super.g0(requestListener);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Settings from any options object are merged into this builder by super, including a
        // GlideRequestOptions. The result is then cast like the other forwarding overrides.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }


}

/*
 * Supplies GlideRequestBuilder in place of Glide's base builder and keeps default request options
 * in GlideRequestOptions form. as builds the typed builder directly, while j, k and load only cast
 * what super returns. u wraps plain RequestOptions before handing them to super.
 */
package com.kk.framework.thirdparty.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(@NonNull com.bumptech.glide.Glide glide,
                               @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Each builder made here carries this manager plus the inherited glide and context fields,
        // so the casts below hold for any builder super obtains through as.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> j() {
        // Throws ClassCastException if super produces its builder by any path other than this
        // class's as.
        return (GlideRequestBuilder<Bitmap>) super.j();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> k() {
        return (GlideRequestBuilder<Drawable>) super.k();
    }

   @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable String
                                                          string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void u(@NonNull RequestOptions requestOptions) {
        // Plain options are wrapped so that they always use the app's own options type.
        if (requestOptions instanceof GlideRequestOptions) {
            super.u(requestOptions);
        } else {
            // apply copies the given settings onto a fresh GlideRequestOptions, whose own apply
            // override returns it typed as GlideRequestOptions.
            super.u(new GlideRequestOptions().apply(requestOptions));
        }
    }
}

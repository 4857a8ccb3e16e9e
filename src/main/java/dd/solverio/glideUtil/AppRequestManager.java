/*
 * Hands out AppRequestBuilder instances in place of the inherited builder type h, and makes every
 * options object passed to the inherited a(e) an AppRequestOptions. The one-letter overrides
 * forward to named methods that call super and cast, following the same pattern as
 * AppRequestBuilder.
 */
package dd.solverio.glideUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.request.e;

@SuppressWarnings("unused")
public class  AppRequestManager extends i {
  @Override
  public h a(Class resourceClass) {
    return asType(resourceClass);
  }

  @Override
  public h a(String string) {
    return loadString(string);
  }

  @Override
  public h f() {
    return asBitmap();
  }

  @Override
  public h g() {
    return asDrawable();
  }

  public AppRequestManager(e_2 glide, com.bumptech.glide.c.h treeNode, m requestTracker, Context context) {
    super(glide, treeNode, requestTracker, context);
  }

  public <ResourceType> AppRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
    // Builds the builder directly, passing the inherited fields a and b together with this manager
    // to the package-private constructor.
    return new AppRequestBuilder<>(a, this, resourceClass, b);
  }

  @SuppressWarnings("unchecked")
  public AppRequestBuilder<Bitmap> asBitmap() {
    return (AppRequestBuilder<Bitmap>) super.f();
  }

  @SuppressWarnings("unchecked")
  public AppRequestBuilder<Drawable> asDrawable() {
    return (AppRequestBuilder<Drawable>) super.g();
  }

  @SuppressWarnings("unchecked")
  public AppRequestBuilder<Drawable> loadString(String string) {
    return (AppRequestBuilder<Drawable>) super.a(string);
  }

  @Override
  protected void a(e requestOptions) {
    // Options already of this type pass through unchanged; any other e is copied into a fresh
    // AppRequestOptions through apply, so super receives only AppRequestOptions here.
    if (requestOptions instanceof AppRequestOptions) {
      super.a(requestOptions);
    } else {
      super.a(new AppRequestOptions().apply(requestOptions));
    }
  }
}

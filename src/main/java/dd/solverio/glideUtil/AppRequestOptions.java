/*
 * Narrows the inherited options type e so each option call returns AppRequestOptions and can be
 * chained without casts. The one-letter overrides forward to the named final methods below, and
 * each of those calls the matching super method and casts its return, so the option logic itself
 * stays in e. AppRequestManager.a(e) relies on apply to copy any other e into an instance of this
 * class.
 */
package dd.solverio.glideUtil;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.d;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.e;

/**
 * The casts in the named methods assume each super call returns an instance of this class; any
 * other instance fails with ClassCastException at runtime.
 */
@SuppressWarnings("unused")
public final class AppRequestOptions extends e implements Cloneable {
  // Base option methods delegate to the narrowed versions below.

  @Override
  public e a() {
    return cloneOptions();
  }

  @Override
  public e a(float sizeMultiplier) {
    return sizeMultiplier(sizeMultiplier);
  }

  @Override
  public e a(int width, int height) {
    return size(width, height);
  }

  @Override
  public e a(Drawable drawable) {
    return placeholder(drawable);
  }

  @Override
  public e a(Priority priority) {
    return priority(priority);
  }

  @Override
  public e a(DecodeFormat format) {
    return decodeFormat(format);
  }

  @Override
  public e a(d option, Object value) {
    // Because the parameter d is raw, the generic link between option and value in set is not
    // checked on this path, and any Object is accepted as T.
    return set(option, value);
  }

  @Override
  public e a(h transformation) {
    return transform(transformation);
  }

  @Override
  public e a(DownsampleStrategy strategy) {
    return downsample(strategy);
  }

  @Override
  public e a(e other) {
    return apply(other);
  }

  @Override
  public e a(boolean skipMemoryCache) {
    return skipMemoryCache(skipMemoryCache);
  }

  @Override
  public e b(com.bumptech.glide.load.c signature) {
    return signature(signature);
  }

  @Override
  public e b(com.bumptech.glide.load.engine.h strategy) {
    return diskCacheStrategy(strategy);
  }

  @Override
  public e b(Class resourceClass) {
    return decode(resourceClass);
  }

  @Override
  public e b(boolean useAnimationPool) {
    return useAnimationPool(useAnimationPool);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return cloneOptions();
  }

  @Override
  public e d() {
    return centerCrop();
  }

  @Override
  public e e() {
    return fitCenter();
  }

  @Override
  public e f() {
    return inside();
  }

  @Override
  public e g() {
    return circleCrop();
  }

  @Override
  public e h() {
    return noTransformation();
  }

  @Override
  public e i() {
    return noAnimation();
  }

  /**
   * @see e#a(e)
   */
  public final AppRequestOptions apply(e other) {
    // AppRequestManager.a(e) calls this on a new instance to copy the settings of a foreign e
    // before handing them to super.
    return (AppRequestOptions) super.a(other);
  }

  // Narrowed return types.

  public final AppRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (AppRequestOptions) super.a(sizeMultiplier);
  }

  public final AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
    return (AppRequestOptions) super.a(skipMemoryCache);
  }

  public final AppRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.h strategy) {
    return (AppRequestOptions) super.b(strategy);
  }

  public final AppRequestOptions priority(Priority priority) {
    return (AppRequestOptions) super.a(priority);
  }

  public final AppRequestOptions placeholder(Drawable drawable) {
    return (AppRequestOptions) super.a(drawable);
  }

  public final AppRequestOptions useAnimationPool(boolean useAnimationPool) {
    return (AppRequestOptions) super.b(useAnimationPool);
  }

  public final AppRequestOptions size(int width, int height) {
    return (AppRequestOptions) super.a(width, height);
  }

  public final AppRequestOptions signature(com.bumptech.glide.load.c signature) {
    return (AppRequestOptions) super.b(signature);
  }

  public final AppRequestOptions cloneOptions() {
    // Cloning goes through super.a(), the same base call that the overridden a() reaches through
    // this method, so both paths give one result.
    return (AppRequestOptions) super.a();
  }

  public final <T> AppRequestOptions set(d<T> option, T value) {
    return (AppRequestOptions) super.a(option, value);
  }

  public final AppRequestOptions decode(Class<?> resourceClass) {
    return (AppRequestOptions) super.b(resourceClass);
  }

  public final AppRequestOptions decodeFormat(DecodeFormat format) {
    return (AppRequestOptions) super.a(format);
  }

  public final AppRequestOptions downsample(DownsampleStrategy strategy) {
    return (AppRequestOptions) super.a(strategy);
  }

  public final AppRequestOptions centerCrop() {
    return (AppRequestOptions) super.d();
  }

  public final AppRequestOptions fitCenter() {
    return (AppRequestOptions) super.e();
  }

  /**
   * @see e#f()
   */
  public final AppRequestOptions inside() {
    return (AppRequestOptions) super.f();
  }

  /**
   * @see e#g()
   */
  public final AppRequestOptions circleCrop() {
    return (AppRequestOptions) super.g();
  }

  public final AppRequestOptions transform(h<Bitmap> transformation) {
    // Accepts only a Bitmap transformation, while the raw override a(h) forwards any h here
    // without a type check.
    return (AppRequestOptions) super.a(transformation);
  }

  /**
   * @see e#h()
   */
  public final AppRequestOptions noTransformation() {
    return (AppRequestOptions) super.h();
  }

  /**
   * @see e#i()
   */
  public final AppRequestOptions noAnimation() {
    return (AppRequestOptions) super.i();
  }
}

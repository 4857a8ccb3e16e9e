/*
 * Gives a request builder whose chaining methods return AppRequestBuilder<TranscodeType> in place
 * of the inherited type h. Each override of a one-letter base method forwards to a named method
 * here. That named method calls the same method on super and casts the result, so calls made
 * through the base type and calls made through this type reach one implementation.
 */
package dd.solverio.glideUtil;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.request.d;
import com.bumptech.glide.request.e;

@SuppressWarnings("unused")
public class AppRequestBuilder<TranscodeType> extends h<TranscodeType> implements Cloneable {
  @Override
  public h a(d requestListener) {
    return listener(requestListener);
  }

  @Override
  public h a(e requestOptions) {
    return apply(requestOptions);
  }

  @Override
  public h a(Object model) {
    return load(model);
  }

  @Override
  public h a(String model) {
    return loadString(model);
  }

  @Override
  public h b() {
    return cloneBuilder();
  }

  @Override
  public h b(d requestListener) {
    return thumbnail(requestListener);
  }

  /**
   * Delegates to cloneBuilder, whose signature declares no checked exception, so this body cannot
   * throw the declared CloneNotSupportedException.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return cloneBuilder();
  }

  /**
   * Package-private, so only code in dd.solverio.glideUtil, such as AppRequestManager.asType, can
   * construct one.
   */
  AppRequestBuilder(e_2 glide, i requestManager, Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Each cast below holds only while the super call returns an AppRequestBuilder; any other
   * instance fails with ClassCastException at runtime.
   */
  @SuppressWarnings("unchecked")
  public AppRequestBuilder<TranscodeType> apply(e requestOptions) {
    return (AppRequestBuilder<TranscodeType>) super.a(requestOptions);
  }

  @SuppressWarnings("unchecked")
  public AppRequestBuilder<TranscodeType> listener(d<TranscodeType> requestListener) {
    return (AppRequestBuilder<TranscodeType>) super.a(requestListener);
  }

  @SuppressWarnings("unchecked")
  public AppRequestBuilder<TranscodeType> thumbnail(d<TranscodeType> thumbnailRequest) {
    return (AppRequestBuilder<TranscodeType>) super.b(thumbnailRequest);
  }

  @SuppressWarnings("unchecked")
  public AppRequestBuilder<TranscodeType> load(Object model) {
    return (AppRequestBuilder<TranscodeType>) super.a(model);
  }

  @SuppressWarnings("unchecked")
  public AppRequestBuilder<TranscodeType> loadString(String model) {
    return (AppRequestBuilder<TranscodeType>) super.a(model);
  }

  @SuppressWarnings("unchecked")
  public AppRequestBuilder<TranscodeType> cloneBuilder() {
    return (AppRequestBuilder<TranscodeType>) super.b();
  }
}

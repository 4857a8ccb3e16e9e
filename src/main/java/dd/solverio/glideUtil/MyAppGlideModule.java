/*
 * Extends Glide's AppGlideModule without overriding anything, so its defaults apply.
 */
package dd.solverio.glideUtil;

public class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}

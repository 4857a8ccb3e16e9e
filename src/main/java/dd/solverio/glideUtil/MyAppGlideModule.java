package dd.solverio.glideUtil;

public class MyAppGlideModule extends com.bumptech.glide.d.a_2 {
}

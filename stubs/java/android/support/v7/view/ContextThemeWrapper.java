// Stand-in for the old support library's android.support.v7.view.ContextThemeWrapper, which the
// served jiaozivideoplayer 6.2.12 (JZUtils.getAppCompActivity) still names.
package android.support.v7.view;

public class ContextThemeWrapper extends androidx.appcompat.view.ContextThemeWrapper {
}

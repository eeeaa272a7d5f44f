// Stand-in for the old support library's android.support.v7.app.AppCompatActivity, which the
// served jiaozivideoplayer 6.2.12 (JZUtils.getAppCompActivity) still names: the app's activities
// are AndroidX ones, so none is this class and JZUtils falls back to the plain activity.
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}

package base;

import android.app.Activity;

// The screens that are not the browser build on this.
public class BaseActivity extends Activity {
}

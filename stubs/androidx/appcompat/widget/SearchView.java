// Stand-in for AndroidX AppCompat's SearchView, which no registry here serves: only the member
// that the app reads, the listener that hears of its query field's focus.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    public SearchView(Context context) {
        super(context);
    }
}

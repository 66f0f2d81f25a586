/*
 * When an item is clicked, reads the hit result's extra, passes it with the item's position and
 * the owner's activity to TbsMenuClickListener.choose, then closes the menu.
 */
package app.browser2;

import android.content.DialogInterface;
import android.webkit.WebView;

// The system page view's long-press menu, as TbsMenuClickListener.
public final class WebMenuClickListener implements DialogInterface.OnClickListener {
    public final WebLongClickListener owner;
    public final WebView.HitTestResult hitResult;

    public WebMenuClickListener(WebLongClickListener owner, WebView.HitTestResult hitResult) {
        this.owner = owner;
        this.hitResult = hitResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TbsMenuClickListener.choose(owner.activity, which, hitResult.getExtra());
        dialog.dismiss();
    }
}

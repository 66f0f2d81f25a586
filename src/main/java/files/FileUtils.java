/*
 * Opens a file in another app through a view intent whose type comes from the file's extension.
 */
package files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public abstract class FileUtils {
    public static int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;

    // Opens the file in the app that shows its type.
    public static void openFile(Context context, File file) {
        String name = file.getName();
        // Takes the text after the last dot, lowercased: report.PDF gives pdf, and a name without
        // a dot is used whole.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(flags);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // no app opens it
        }
    }
}

/*
 * Wraps the InputContentInfo constructor in a static factory that takes a content URI, a clip
 * description and a link URI.
 */
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public abstract class InputContentInfoHelper {
    public static InputContentInfo createInputContentInfo(Uri contentUri, ClipDescription description, Uri linkUri) {
        return new InputContentInfo(contentUri, description, linkUri);
    }
}

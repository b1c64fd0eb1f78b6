package support;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * ImageView.setImageURI with a file, as the post view and its close button use, decodes through
 * ImageDecoder from a file descriptor, which Robolectric's legacy graphics can't do from SDK 28 on
 * (its native graphics has no Arm Linux build). Here the file is decoded from its path instead;
 * robolectric.properties registers it for every test.
 */
@Implements(ImageView.class)
public class ShadowFileImageView extends ShadowView {
    @Implementation
    protected Drawable getDrawableFromUri(Uri uri) {
        return Drawable.createFromPath(uri.getPath());
    }
}

package zalviren.com.seekfish.util;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco set-up and image display on SimpleDraweeView.
 */
public enum FrescoUtil {
    INSTANCE;

    public void init(Context context) {
        Fresco.initialize(context);
    }

    /**
     * A null url clears the view.
     */
    public void displayNetImage(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

    /**
     * Shows a drawable or mipmap of the app, e.g. R.mipmap.ic_launcher.
     */
    public void displayLocalImage(SimpleDraweeView view, int resId) {
        view.setImageURI(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(resId)).build());
    }
}

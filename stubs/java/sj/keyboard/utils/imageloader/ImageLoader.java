/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.utils.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows an image by the scheme of its uri; network and file loading are left to subclasses. */
public class ImageLoader implements ImageBase {
    protected final Context context;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void displayImage(String uri, ImageView imageView) throws IOException {
        switch (Scheme.ofUri(uri)) {
            case FILE:
                displayImageFromFile(uri, imageView);
                return;
            case ASSETS:
                displayImageFromAssets(uri, imageView);
                return;
            case DRAWABLE:
                displayImageFromDrawable(uri, imageView);
                return;
            case HTTP:
            case HTTPS:
                displayImageFromNetwork(uri, imageView);
                return;
            default:
                break;
        }
    }

    protected void displayImageFromFile(String imageUri, ImageView imageView) throws IOException {
    }

    protected void displayImageFromAssets(String imageUri, ImageView imageView) throws IOException {
        InputStream in = context.getAssets().open(Scheme.ASSETS.crop(imageUri));
        try {
            imageView.setImageDrawable(Drawable.createFromStream(in, null));
        } finally {
            in.close();
        }
    }

    protected void displayImageFromDrawable(String imageUri, ImageView imageView) {
        int resId = context.getResources().getIdentifier(Scheme.DRAWABLE.crop(imageUri), "drawable",
                context.getPackageName());
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
    }

    protected void displayImageFromNetwork(String imageUri, Object extra) throws IOException {
    }
}

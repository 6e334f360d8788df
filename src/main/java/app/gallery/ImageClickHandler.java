/*
 * Holds the ImageFragment so ImageFragment.ItemTouchListener can cast back to it and read its
 * bucket lists.
 */
package app.gallery;

public class ImageClickHandler implements ImageFragment.OnImageClickListener {
    public final ImageFragment fragment;

    public ImageClickHandler(ImageFragment fragment) {
        this.fragment = fragment;
    }

}

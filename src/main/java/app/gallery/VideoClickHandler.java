/*
 * Holds the VideoFragment so VideoFragment.ItemTouchListener can cast back to it and read its
 * titles.
 */
package app.gallery;

public class VideoClickHandler implements VideoFragment.OnItemClickListener {
    public final VideoFragment fragment;

    public VideoClickHandler(VideoFragment fragment) {
        this.fragment = fragment;
    }

}

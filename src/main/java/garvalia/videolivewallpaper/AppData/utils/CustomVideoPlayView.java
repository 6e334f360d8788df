/*
 * A VideoView that drives the play/pause overlay of an AdjustVideoFunctionActivity. Starting
 * notifies the activity and fades the overlay out. Pausing cancels the activity's pending controls
 * callback and fades the overlay in.
 */
package garvalia.videolivewallpaper.AppData.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.VideoView;

import garvalia.videolivewallpaper.AppData.Activity.AdjustVideoFunctionActivity;

public class CustomVideoPlayView extends VideoView {

    /**
     * When set, this must be an AdjustVideoFunctionActivity, because start and pause cast it and
     * would throw ClassCastException otherwise.
     */
    public PlayPauseListener listener;

    /**
     * Declares no methods; the listener is used only through that cast.
     */
    public interface PlayPauseListener {
    }


    public CustomVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayPauseListener(PlayPauseListener listener) {
        this.listener = listener;
    }


    @Override
    public void start() {
        super.start();
        if (listener != null) {
            AdjustVideoFunctionActivity activity = (AdjustVideoFunctionActivity) listener;
            activity.onVideoStarted();
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            // Fill-after holds the overlay at the final alpha of 0 once the 500 ms fade ends.
            animation.setFillAfter(true);
            activity.playPauseView.startAnimation(animation);
            animation.setAnimationListener(activity.new FadeOutListener());
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (listener != null) {

            AdjustVideoFunctionActivity activity = (AdjustVideoFunctionActivity) listener;
            // The pending controls callback is removed only when both the handler and the runnable
            // exist.
            if (activity.controlsHandler != null) {
                if (activity.controlsRunnable != null) {
                    activity.controlsHandler.removeCallbacks(activity.controlsRunnable);
                }
            }

            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            // Fill-after holds the overlay fully opaque once the fade-in ends.
            animation.setFillAfter(true);
            activity.playPauseView.startAnimation(animation);
            animation.setAnimationListener(activity.new FadeInListener());
        }
    }

}

/*
 * Drives on-screen feedback views for an activity through handler messages. Message 1 shows a
 * centered spinner, message 2 removes it, and message 3 places a selection marker at a point and
 * plays a grow-and-fade animation on it. The activity is held weakly, and each message does
 * nothing once the activity has been collected. The marker view, its bitmap and the animation set
 * are built on first use and then reused. The handler also listens for the animation's end and
 * then removes the marker.
 */
package com.lantenor.flame;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public final class SelectEffectHandler extends Handler implements
        Animation.AnimationListener {

    private ImageView imageView;
    private AnimationSet animationSet;
    private ProgressBar progressBar;
    /**
     * Held weakly so that queued messages do not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef;

    public SelectEffectHandler(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // show a progress bar.
        case 1:
            Activity activity = activityRef.get();
            if (activity != null) {
                // The spinner is reused across shows until message 2 drops it, and detached first
                // when it is shown again.
                if (progressBar == null) {
                    progressBar = new ProgressBar(activity);
                }
                ViewGroup parent = (ViewGroup) progressBar.getParent();
                if (null != parent) {
                    parent.removeView(progressBar);
                }
 
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                activity.addContentView(progressBar, params);
            }
            break;
        // cancel the progressbar.
        case 2:
            activity = activityRef.get();
            if (activity != null) {
                if (progressBar != null) {
                    // Detaches the spinner and drops it, so the next show creates a new one.
                    ViewGroup parent = (ViewGroup) progressBar.getParent();
                    parent.removeView(progressBar);
                    progressBar = null;
                }
            }
            break;
        case 3:
            // show the selection marker centered on the given point
            ImagePlacement imagePlacement = (ImagePlacement) msg.obj;
            if (imagePlacement == null)
                break;
            int x = imagePlacement.x;
            int y = imagePlacement.y;
            float scale = imagePlacement.scale;
            activity = activityRef.get();
            if (activity != null) {
                if (imageView == null) {
                    // The bitmap is decoded and scaled only while no marker exists, so the first
                    // successful scale fixes its size and later scales are ignored. For example,
                    // scale 0.5 turns an 80x60 image into 40x30 for every later show.
                    AssetManager am = activity.getAssets();
                    try (InputStream input = am.open("SD/UI/CCB/select.png")) {
                        Bitmap bit = BitmapFactory.decodeStream(input);
                        bit = Bitmap.createScaledBitmap(bit,
                                (int) (bit.getWidth() * scale),
                                (int) (bit.getHeight() * scale), true);
                        imageView = new ImageView(activity);
                        imageView.setImageBitmap(bit);
                        Matrix matrix = new Matrix();
                        // A scale of 1 on both axes is the identity, so with MATRIX scaling the
                        // bitmap is drawn unscaled from the view's top-left corner.
                        matrix.postScale(1.0f, 1.0f);
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        imageView.setImageMatrix(matrix);
 
                    } catch (IOException e) {
                        // marker stays unset
                    }
                }
                // If loading failed, the marker is still null and this message shows nothing; the
                // next message tries to load it again.
                if (imageView != null) {
                    // Detaching first lets the same view be added again on every message without
                    // an already-has-parent error.
                    ViewGroup parent = (ViewGroup) imageView.getParent();
                    if (null != parent) {
                        parent.removeView(imageView);
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.TOP;
                    int bitmapWidth = imageView.getDrawable().getIntrinsicWidth();
                    int bitmapHeight = imageView.getDrawable().getIntrinsicHeight();
                    // The margins put the bitmap's center on (x, y). For a 40x30 marker at (200,
                    // 300), the left margin is 180 and the top margin 285.
                    params.leftMargin = (int) (x - 0.5f * bitmapWidth);
                    params.topMargin = (int) (y - 0.5f * bitmapHeight);
                    activity.addContentView(imageView, params);
                    if (animationSet == null) {
                        // Built once with its pivots at the bitmap center, which stays correct
                        // because the bitmap size never changes afterwards. Both parts run 400 ms
                        // under one shared accelerating interpolator, growing from 30% to full
                        // size while fading from opaque to transparent.
                        animationSet = new AnimationSet(true);
                        animationSet
                                .setInterpolator(new AccelerateInterpolator());
                        ScaleAnimation scaleAni = new ScaleAnimation(.3f, 1f,
                                .3f, 1f, Animation.ABSOLUTE, bitmapWidth * 0.5f,
                                Animation.ABSOLUTE, bitmapHeight * 0.5f);
                        scaleAni.setDuration(400);
                        animationSet.addAnimation(scaleAni);
                        AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
                        alphaAni.setDuration(400);
                        animationSet.addAnimation(alphaAni);
                        animationSet.setAnimationListener(this);
                    }
                    // Clearing first restarts the animation when a new point arrives while the
                    // previous animation is still playing.
                    imageView.clearAnimation();
                    imageView.startAnimation(animationSet);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Pixel position of the marker center relative to the content area, plus the scale applied
     * when the bitmap is first loaded.
     */
    public static final class ImagePlacement {
        int x, y;
        float scale;

        public ImagePlacement(int x, int y, float scale) {
            this.x = x;
            this.y = y;
            this.scale = scale;
        }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // The removal is posted to this handler instead of done inside the callback, so the view
        // tree changes after the animation pass; the identity check ignores any other animation.
        post(new Runnable() {

            @Override
            public void run() {
                if (animation == animationSet) {
                    ViewGroup parent = (ViewGroup) imageView.getParent();
                    if (null != parent) {
                        parent.removeView(imageView);
                    }

                }
            }
        });

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}

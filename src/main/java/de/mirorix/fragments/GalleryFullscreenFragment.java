/*
 * Shows one gallery image full screen as a page of a pager, with an optional description caption
 * over it. The image URL, the description and the page's position arrive as fragment arguments and
 * are read in onCreate. In onActivityCreated the fragment registers itself with the hosting
 * GalleryPager as a page-change listener, builds the fade animations and starts loading the image
 * through the shared ImageLoader. Scroll-state events for its own position then fade the caption
 * in or out. Events for any other page hide the caption at once.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.mirorix.activities.GalleryPager;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.images.ImageLoaderManager;

public class GalleryFullscreenFragment extends Fragment implements GalleryPager.OnGalleryPageChangeListener {

    private static final String BUNDLE_IMAGEURL_KEY = "imageurl-key";
    private static final String BUNDLE_IMAGEDESC_KEY = "imagedesc-key";
    private static final String BUNDLE_POSITION_IN_PAGER_KEY = "positioninpager-key";

    /**
     * Use this factory rather than the constructor, because onCreate reads everything from the
     * arguments bundle set here.
     */
    public static GalleryFullscreenFragment newInstance(String imageUrl, String imageDescription, int positionInPager) {

        GalleryFullscreenFragment fragment = new GalleryFullscreenFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_IMAGEURL_KEY, imageUrl);
        args.putString(BUNDLE_IMAGEDESC_KEY, imageDescription);
        args.putInt(BUNDLE_POSITION_IN_PAGER_KEY, positionInPager);
        fragment.setArguments(args);
        return fragment;
    }

    private String mImageUrl;
    private String mImageDescription;
    private int mPositionInPager;

    private ImageLoader mImageLoader;

    private ImageView mImageView;
    private TextView  mTextViewDescription;

    private Animation mAnimationFadeIn;
    private Animation mAnimationFadeOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mImageUrl = getArguments().getString(BUNDLE_IMAGEURL_KEY);
            mImageDescription = getArguments().getString(BUNDLE_IMAGEDESC_KEY);
            // A missing position key yields -1, so the position check in
            // onGalleryPageScrollStateChanged only matches an itemPosition of -1.
            mPositionInPager = getArguments().getInt(BUNDLE_POSITION_IN_PAGER_KEY, -1);
        }

        // Obtained here rather than in onActivityCreated because onDestroy needs it to cancel a
        // pending display.
        mImageLoader = ImageLoaderManager.getImageLoaderInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_fullscreen_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.galleryImageViewFull);
        mTextViewDescription = (TextView) v.findViewById(R.id.galleryTextViewDescription);
        // Without a description the caption keeps the visibility set in the layout, and the scroll
        // callbacks never animate it.
        if (mImageDescription != null) {
            mTextViewDescription.setVisibility(View.VISIBLE);
            mTextViewDescription.setText(mImageDescription);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((GalleryPager) getActivity()).addGalleryOnPageChangeListener(this);

        mAnimationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        mAnimationFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible as the fade-in starts, because the fade-out listener
                // may have left it GONE.
                mTextViewDescription.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {}
        });

        mAnimationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        mAnimationFadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The caption is forced visible so the fade-out plays even if an earlier event hid
                // it without animation.
                mTextViewDescription.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the fade-out ends the caption is set to GONE, so it stays hidden and takes
                // no layout space.
                mTextViewDescription.setVisibility(View.GONE);
            }
        });

        // Loading starts only after onCreateView has run, so mImageView is already bound to the
        // inflated layout.
        mImageLoader.displayImage(mImageUrl, mImageView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mImageView is null if no view was ever created; otherwise the pending load is cancelled
        // and the bitmap reference dropped.
        if (mImageView != null) {
            mImageLoader.cancelDisplayTask(mImageView);
            mImageView.setImageDrawable(null);
        }
    }

    @Override
    public void onGalleryPageScrollStateChanged(int itemPosition, int scrollState) {
        // Example: the pager settles on page 3 and reports idle; the fragment at position 3 fades
        // its caption in, and the fragment at position 2 takes the else branch and hides its own.
        if (itemPosition == mPositionInPager && mImageDescription != null) {
            switch (scrollState) {
                // on fragment/page visible and no scrolling is active
                case ViewPager.SCROLL_STATE_IDLE:
                    // Clearing first stops a fade that is still running, so a quick drag-then-idle
                    // swaps straight to the new animation.
                    mTextViewDescription.clearAnimation();
                    mTextViewDescription.startAnimation(mAnimationFadeIn);
                    break;
                // on scrolling to another page
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mTextViewDescription.clearAnimation();
                    mTextViewDescription.startAnimation(mAnimationFadeOut);
                    break;
                // on scrolling from page to page, if last page is reached the
                // scrolling not starts again, not triggered
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
            }
        } else {
            // No animation here: the caption of every non-current page, or of a page without a
            // description, disappears immediately.
            mTextViewDescription.setVisibility(View.GONE);
        }
    }
}

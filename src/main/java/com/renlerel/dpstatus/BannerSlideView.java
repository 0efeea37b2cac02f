/*
 * A slider page built from layout banner_slide; its view is inflated again on each getView call
 * and handed to the base class.
 */
package com.renlerel.dpstatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/** One house-banner slide of the slider: the banner image, full size. */
public class BannerSlideView extends BaseSliderView {

    public BannerSlideView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.banner_slide, null);
        ImageView image = view.findViewById(R.id.banner_slide_image);
        // BaseSliderView's bindEventAndShow binds the slide's click handling and loads its image
        // into this ImageView.
        bindEventAndShow(view, image);
        return view;
    }
}

/*
 * Builds the view for one slide of a slider library, picking one of two inflated layouts by the
 * SliderViewType given at construction. getView dispatches on the type, and each layout builder
 * fills the description text and passes the view and its image to the base class's
 * bindEventAndShow. Only the custom layout sets up a verification badge, whose reference showBadge
 * reuses later.
 */
package com.bribelia.trust.lovelab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.bribelia.trust.lovelab.R;

public class LoveLabSliderView extends BaseSliderView {

    private SliderViewType type;
    private ImageView badge;
    /**
     * Read only when the custom layout is built; the three-argument constructor is the only way to
     * set it true.
     */
    private boolean isVerifiedPhoto;

    public LoveLabSliderView(Context context, SliderViewType type) {
        super(context);
        this.type = type;
        this.isVerifiedPhoto = false;
    }

    public LoveLabSliderView(Context context, SliderViewType type, boolean isVerifiedPhoto) {
        super(context);
        this.type = type;
        this.isVerifiedPhoto = isVerifiedPhoto;
    }

    public enum SliderViewType {
        DEFAULT, LOVE_LAB_CUSTOM1;
    }

    private View getCustomLoveLabView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.slider_view_custom_1, null);

        ImageView target = (ImageView)v.findViewById(R.id.daimajia_slider_image);
        // Kept in a field so showBadge can change it after inflation; it stays null for the
        // DEFAULT type and until the slider asks for the view.
        badge = (ImageView)v.findViewById(R.id.slider_view_custom_1_badge);
        if (isVerifiedPhoto) {
            badge.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the badge keeps its space in the layout in both
            // states.
            badge.setVisibility(View.INVISIBLE);
        }
        final TextView description = (TextView)v.findViewById(R.id.description);

        description.setText(getDescription());

        bindEventAndShow(v, target);

        return v;
    }

    private View getDefaultView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text, null);
        ImageView target = (ImageView)v.findViewById(R.id.daimajia_slider_image);
        final TextView description = (TextView)v.findViewById(R.id.description);
        description.setText(getDescription());
        bindEventAndShow(v, target);
        return v;
    }

    @Override
    public View getView() {
        // A null type is replaced by DEFAULT in the field itself, so later calls also take the
        // default layout.
        if (type == null) type = SliderViewType.DEFAULT;
        switch (type) {
            case DEFAULT:
                return getDefaultView();
            case LOVE_LAB_CUSTOM1:
                return getCustomLoveLabView();
            default:
                return getDefaultView();
        }
    }

    public void showBadge(boolean isVisible) {
        // Does nothing while the badge has not been inflated; a later inflation sets the badge
        // from isVerifiedPhoto instead.
        if (badge != null) {
            if (isVisible) {
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.INVISIBLE);
            }
        }
    }
}

/*
 * Binds the activity_edit_status layout to thirty-one typed child view references plus its
 * LinearLayout root, covering image, list, text, button, animation and plain View children. Both
 * inflate overloads create the tree and pass it to bind. bind performs thirty-one lookups in a
 * fixed order and calls the private constructor only when every one returns a view. Every field is
 * final and set once, and bind never passes null, so callers can use each reference without
 * checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.renlerel.dpstatus.R;
import com.renlerel.dpstatus.SquareLayout;

import androidx.viewbinding.ViewBindings;

public final class EditStatusBinding {
    /**
     * Resolved from the activity_splash id as a RelativeLayout somewhere below the root; it cannot
     * be the root itself, because bind only searches descendants.
     */
    public final RelativeLayout activitySplash;

    /**
     * Typed as the Lottie library's LottieAnimationView, so a view of any other class under this
     * id makes bind throw ClassCastException.
     */
    public final LottieAnimationView animationView;

    public final ImageView backButton;

    public final ImageView backgroundImage;

    /**
     * Only the reference is captured; bind sets no adapter or layout manager, so the list shows
     * nothing until a caller attaches one.
     */
    public final RecyclerView backgroundsList;

    public final LinearLayout backgroundsTab;

    public final RelativeLayout bannerContainer;

    public final LinearLayout bottomOptions;

    public final TextView changeText;

    public final TextView colorPickerText;

    public final TextView errorText;

    public final LinearLayout loadingLayout;

    /**
     * A RelativeLayout here, unlike the LinearLayout mainLayout fields of the two download
     * bindings.
     */
    public final RelativeLayout mainLayout;

    /**
     * An AppCompatTextView, so a plain TextView under the placeName id would fail the cast in
     * bind.
     */
    public final AppCompatTextView placeName;

    /**
     * SquareLayout comes from the app's own package; bind requires the placeNameHolder id to
     * resolve to that type or a subclass of it.
     */
    public final SquareLayout placeNameHolder;

    public final TextView reloadText;

    /**
     * Typed as Button, so remove_watermark must be a Button or a subclass in the layout, or bind
     * fails with ClassCastException.
     */
    public final Button removeWatermarkButton;

    public final TextView saveText;

    /**
     * The three tab_mark fields are typed only as View, so bind accepts any view class for those
     * ids and fails on them only if they are absent.
     */
    public final View tabMarkBackground;

    public final View tabMarkText;

    public final View tabMarkWatermark;

    public final TextView textStyleText;

    public final LinearLayout textStyleOptions;

    public final LinearLayout textTab;

    /**
     * Resolved from textView_Backgrounds; the field name differs from the id, which matters when
     * tracing it in the layout.
     */
    public final TextView backgroundsTabText;

    /**
     * Resolved from textView_Text, a separate view from changeText and textStyleText.
     */
    public final TextView textViewText;

    /**
     * Resolved from textView_watermark, and distinct from watermarkText below, which comes from
     * the watermark id.
     */
    public final TextView watermarkTextView;

    public final TextView titleText;

    public final TextView watermarkText;

    public final LinearLayout watermarkOptions;

    public final LinearLayout watermarkTab;

    /**
     * The root passed to bind, cast to LinearLayout only after all thirty-one lookups succeed.
     */
    private final LinearLayout rootView;

    /**
     * Parameters are positional, and many share the type TextView or LinearLayout. Their order
     * must match both the field list and the call in bind, or views would be silently swapped with
     * no compile error.
     */
    private EditStatusBinding(LinearLayout rootView, RelativeLayout activitySplash, LottieAnimationView animationView,
            ImageView backButton, ImageView backgroundImage, RecyclerView backgroundsList,
            LinearLayout backgroundsTab, RelativeLayout bannerContainer, LinearLayout bottomOptions,
            TextView changeText, TextView colorPickerText, TextView errorText, LinearLayout loadingLayout,
            RelativeLayout mainLayout, AppCompatTextView placeName, SquareLayout placeNameHolder, TextView reloadText,
            Button removeWatermarkButton, TextView saveText, View tabMarkBackground, View tabMarkText,
            View tabMarkWatermark, TextView textStyleText, LinearLayout textStyleOptions, LinearLayout textTab,
            TextView backgroundsTabText, TextView textViewText, TextView watermarkTextView, TextView titleText,
            TextView watermarkText, LinearLayout watermarkOptions, LinearLayout watermarkTab) {
        this.rootView = rootView;
        this.activitySplash = activitySplash;
        this.animationView = animationView;
        this.backButton = backButton;
        this.backgroundImage = backgroundImage;
        this.backgroundsList = backgroundsList;
        this.backgroundsTab = backgroundsTab;
        this.bannerContainer = bannerContainer;
        this.bottomOptions = bottomOptions;
        this.changeText = changeText;
        this.colorPickerText = colorPickerText;
        this.errorText = errorText;
        this.loadingLayout = loadingLayout;
        this.mainLayout = mainLayout;
        this.placeName = placeName;
        this.placeNameHolder = placeNameHolder;
        this.reloadText = reloadText;
        this.removeWatermarkButton = removeWatermarkButton;
        this.saveText = saveText;
        this.tabMarkBackground = tabMarkBackground;
        this.tabMarkText = tabMarkText;
        this.tabMarkWatermark = tabMarkWatermark;
        this.textStyleText = textStyleText;
        this.textStyleOptions = textStyleOptions;
        this.textTab = textTab;
        this.backgroundsTabText = backgroundsTabText;
        this.textViewText = textViewText;
        this.watermarkTextView = watermarkTextView;
        this.titleText = titleText;
        this.watermarkText = watermarkText;
        this.watermarkOptions = watermarkOptions;
        this.watermarkTab = watermarkTab;
    }

    /**
     * Returns the same view that was passed to bind or produced by inflate, already cast inside
     * bind.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's own width and height attributes produce no layout parameters,
     * so the returned root has none until it is added to a container.
     */
    public static EditStatusBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attach set to false so the parent can supply layout parameters, then adds the
     * root itself when asked; attachToParent true needs a non-null parent.
     */
    public static EditStatusBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_edit_status, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing child throws while the root may already sit
        // inside the parent.
        return bind(root);
    }

    // Looks up every required child view; the first missing one is reported by its resource name.
    public static EditStatusBinding bind(View rootView) {
        // Reassigned before every lookup, so when the nesting falls through it holds exactly the
        // id whose view was null.
        int id;
        id = R.id.activity_splash;
        // findChildViewById walks the root's children and their subtrees but never matches the
        // root, so an id present only on the root counts as missing.
        RelativeLayout activitySplash = ViewBindings.findChildViewById(rootView, id);
        if (activitySplash != null) {
            id = R.id.animationView;
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView != null) {
                // The back id is shared with CategoryBinding and FullScreenBinding; each binding
                // resolves it only within its own inflated tree, so the same id can name different
                // views.
                id = R.id.back;
                ImageView backButton = ViewBindings.findChildViewById(rootView, id);
                if (backButton != null) {
                    id = R.id.background;
                    ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
                    if (backgroundImage != null) {
                        // backgrounds resolves the RecyclerView, while background above resolves
                        // the ImageView; they are separate ids despite the similar names.
                        id = R.id.backgrounds;
                        RecyclerView backgroundsList = ViewBindings.findChildViewById(rootView, id);
                        if (backgroundsList != null) {
                            id = R.id.backgrounds_tab;
                            LinearLayout backgroundsTab = ViewBindings.findChildViewById(rootView, id);
                            if (backgroundsTab != null) {
                                id = R.id.banner_container;
                                RelativeLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
                                if (bannerContainer != null) {
                                    id = R.id.bottom_options;
                                    LinearLayout bottomOptions = ViewBindings.findChildViewById(rootView, id);
                                    if (bottomOptions != null) {
                                        id = R.id.change_text;
                                        TextView changeText = ViewBindings.findChildViewById(rootView, id);
                                        if (changeText != null) {
                                            id = R.id.color_picker;
                                            TextView colorPickerText = ViewBindings.findChildViewById(rootView, id);
                                            if (colorPickerText != null) {
                                                id = R.id.error_text;
                                                TextView errorText = ViewBindings.findChildViewById(rootView, id);
                                                if (errorText != null) {
                                                    id = R.id.loading_layout;
                                                    LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
                                                    if (loadingLayout != null) {
                                                        // The id here is mainlayout, a different R.id
                                                        // constant from the main_layout used by the download
                                                        // bindings.
                                                        id = R.id.mainlayout;
                                                        RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
                                                        if (mainLayout != null) {
                                                            // placeName and placeNameHolder are looked up
                                                            // independently by id; bind does not check that one
                                                            // is nested inside the other.
                                                            id = R.id.placeName;
                                                            AppCompatTextView placeName = ViewBindings.findChildViewById(rootView, id);
                                                            if (placeName != null) {
                                                                id = R.id.placeNameHolder;
                                                                SquareLayout placeNameHolder = ViewBindings.findChildViewById(rootView, id);
                                                                if (placeNameHolder != null) {
                                                                    // Here reload must be a TextView, while
                                                                    // FullScreenBinding requires a Button for the same
                                                                    // id; because Button extends TextView, a Button
                                                                    // would also pass this lookup.
                                                                    id = R.id.reload;
                                                                    TextView reloadText = ViewBindings.findChildViewById(rootView, id);
                                                                    if (reloadText != null) {
                                                                        id = R.id.remove_watermark;
                                                                        Button removeWatermarkButton = ViewBindings.findChildViewById(rootView, id);
                                                                        if (removeWatermarkButton != null) {
                                                                            id = R.id.save;
                                                                            TextView saveText = ViewBindings.findChildViewById(rootView, id);
                                                                            if (saveText != null) {
                                                                                id = R.id.tab_mark_background;
                                                                                View tabMarkBackground = ViewBindings.findChildViewById(rootView, id);
                                                                                if (tabMarkBackground != null) {
                                                                                    id = R.id.tab_mark_text;
                                                                                    View tabMarkText = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (tabMarkText != null) {
                                                                                        id = R.id.tab_mark_watermark;
                                                                                        View tabMarkWatermark = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (tabMarkWatermark != null) {
                                                                                            // textStyle resolves a TextView, while
                                                                                            // text_style_options just below resolves a
                                                                                            // LinearLayout, and both are required.
                                                                                            id = R.id.textStyle;
                                                                                            TextView textStyleText = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (textStyleText != null) {
                                                                                                id = R.id.text_style_options;
                                                                                                LinearLayout textStyleOptions = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (textStyleOptions != null) {
                                                                                                    id = R.id.text_tab;
                                                                                                    LinearLayout textTab = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (textTab != null) {
                                                                                                        id = R.id.textView_Backgrounds;
                                                                                                        TextView backgroundsTabText = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (backgroundsTabText != null) {
                                                                                                            id = R.id.textView_Text;
                                                                                                            TextView textViewText = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (textViewText != null) {
                                                                                                                id = R.id.textView_watermark;
                                                                                                                TextView watermarkTextView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (watermarkTextView != null) {
                                                                                                                    // title is also looked up by CategoryBinding and
                                                                                                                    // FullScreenBinding, each time as a TextView within
                                                                                                                    // its own layout.
                                                                                                                    id = R.id.title;
                                                                                                                    TextView titleText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (titleText != null) {
                                                                                                                        id = R.id.watermark;
                                                                                                                        TextView watermarkText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (watermarkText != null) {
                                                                                                                            id = R.id.watermark_options;
                                                                                                                            LinearLayout watermarkOptions = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (watermarkOptions != null) {
                                                                                                                                id = R.id.watermark_tab;
                                                                                                                                LinearLayout watermarkTab = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (watermarkTab != null) {
                                                                                                                                    // Reached only when all thirty-one nested checks
                                                                                                                                    // pass. This is the one place the root is cast, so a
                                                                                                                                    // root that is not a LinearLayout throws
                                                                                                                                    // ClassCastException only after every child was
                                                                                                                                    // found.
                                                                                                                                    return new EditStatusBinding((LinearLayout) rootView, activitySplash, animationView, backButton, backgroundImage, backgroundsList, backgroundsTab, bannerContainer, bottomOptions, changeText, colorPickerText, errorText, loadingLayout, mainLayout, placeName, placeNameHolder, reloadText, removeWatermarkButton, saveText, tabMarkBackground, tabMarkText, tabMarkWatermark, textStyleText, textStyleOptions, textTab, backgroundsTabText, textViewText, watermarkTextView, titleText, watermarkText, watermarkOptions, watermarkTab);
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Worked case: if tab_mark_text is absent, the first nineteen lookups succeed and the
        // twentieth fails. id still holds tab_mark_text, so the message names it even if later
        // views such as watermark_tab are also missing.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure surfaces as NullPointerException, so a caller guarding inflate or bind
        // against a mismatched layout must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

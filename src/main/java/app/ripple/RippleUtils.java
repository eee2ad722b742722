/*
 * Helpers for Material-style ripple feedback: a factory that builds an oval ripple tinted with the
 * theme's colorControlHighlight, a routine that derives a stronger ripple color from a color state
 * list for a given state set, and checks on color lists and state sets. The int arrays hold
 * Android state attributes and are passed to getColorForState, which picks the first list entry
 * whose required states are all present.
 */
package app.ripple;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import es.zalmedex.MediaCast.R;

import androidx.core.graphics.ColorUtils;
import androidx.appcompat.content.res.AppCompatResources;
import com.google.android.material.resources.MaterialAttributes;

public final class RippleUtils {
    public static final class RippleFactory {
        private static Drawable createRippleDrawable(Context context, int inset) {
            // The white oval serves as the mask layer of the RippleDrawable below, so the ripple
            // is clipped to the inset oval and there is no content layer.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            // The same inset applies on all four sides; for example, 4 on 48x48 bounds leaves a
            // 40x40 oval.
            InsetDrawable insetDrawable = new InsetDrawable(gradientDrawable, inset, inset, inset, inset);
            ColorStateList transparentColorStateList = ColorStateList.valueOf(Color.TRANSPARENT);
            TypedValue highlightValue = MaterialAttributes.resolve(context, R.attr.colorControlHighlight);
            ColorStateList highlightColor = null;
            if (highlightValue != null) {
                // A nonzero resourceId means the attribute points to a color resource, possibly a
                // stateful selector; otherwise the color is held directly in data.
                int resourceId = highlightValue.resourceId;
                if (resourceId != 0) {
                    highlightColor = AppCompatResources.getColorStateList(context, resourceId);
                } else {
                    highlightColor = ColorStateList.valueOf(highlightValue.data);
                }
            }
            // A missing attribute or an unresolved resource gives a transparent ripple instead of
            // a null color.
            if (highlightColor == null) {
                highlightColor = transparentColorStateList;
            }
            return new RippleDrawable(highlightColor, null, insetDrawable);
        }


        public static Drawable create(Context context, int inset) {
            return createRippleDrawable(context, inset);
        }
    }

    public static int getColorWithAlpha(ColorStateList colorStateList, int[] stateSet) {
        int color = Color.TRANSPARENT;
        if (colorStateList != null) {
            color = colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor());
        }
        // Doubles the chosen color's alpha, capped at 255: alpha 48 becomes 96 and alpha 200
        // becomes 255, while a null list yields transparent with alpha 0.
        return ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
    }

    public static ColorStateList validateRippleColor(ColorStateList colorStateList) {
        if (colorStateList != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            // Checked only on API 22 through 27, the range named by the warning; the list itself
            // is returned unchanged either way.
            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1 && sdkInt <= Build.VERSION_CODES.O_MR1 && Color.alpha(colorStateList.getDefaultColor()) == 0 && Color.alpha(colorStateList.getColorForState(STATE_ENABLED_PRESSED, 0)) != 0) {
                Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
            }
            return colorStateList;
        }
        // A null list becomes a transparent one, so callers always get a usable list.
        return ColorStateList.valueOf(Color.TRANSPARENT);
    }

    public static final int[] STATE_PRESSED = {
            android.R.attr.state_pressed };
    public static final int[] STATE_FOCUSED = {
            android.R.attr.state_focused };
    public static final int[] STATE_SELECTED_PRESSED = {
            android.R.attr.state_selected,
            android.R.attr.state_pressed };
    public static final int[] STATE_SELECTED = {
            android.R.attr.state_selected };
    public static final int[] STATE_ENABLED_PRESSED = {
            android.R.attr.state_enabled,
            android.R.attr.state_pressed };
    public static final String TAG = RippleUtils.class.getSimpleName();

    // True when the states contain enabled together with focused, pressed or hovered.
    public static boolean hasEnabledAndActiveState(int[] states) {
        // The order of states does not matter, and an empty array yields false.
        boolean enabled = false;
        boolean active = false;
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                active = true;
            }
        }
        return enabled && active;
    }
}

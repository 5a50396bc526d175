package com.telraren.eitvplay.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.config.AppConfig;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

/**
 * Applies an instance's colours to views: header colours to the toolbar and its buttons, body
 * colours to backgrounds and text, primary colours to buttons, accents and progress. With a null
 * instance, or when the app does not use instance colours, views keep their layout look.
 */
public final class InstanceStyler {

    private InstanceStyler() {
    }

    /** Whether instance colours are in use: the app uses them and an instance is loaded. */
    public static boolean isCustomThemeEnabled() {
        // This reads the global instance info, unlike the style methods, which go by the instance
        // passed to them.
        return AppConfig.useInstanceColors() && EitvApplication.instanceInfo != null;
    }

    /** Whether the instance's body background is dark, so its text is light. */
    public static boolean isDarkTheme() {
        // Color.parseColor throws IllegalArgumentException for a colour it cannot read, such as a
        // value without the leading "#".
        return isCustomThemeEnabled() && isDark(Color.parseColor(EitvApplication.instanceInfo.color_body_bg));
    }

    /**
     * Moves the colour by the factor towards white when it is dark, or towards black when it is
     * light.
     */
    public static int adjustColor(int color, float factor) {
        // A factor of 0 leaves the colour as it is, and 1 gives pure white or black. For example,
        // black with factor 0.2 becomes 0xFF333333, since 255 × 0.2 = 51 per channel.
        return ColorUtils.blendARGB(color, isDark(color) ? Color.WHITE : Color.BLACK, factor);
    }

    /** The colour with its opacity set to the factor (0 to 1). */
    public static int adjustAlpha(int color, float factor) {
        // Factor 0.5 gives alpha round(127.5) = 128 (0x80). A factor outside 0 to 1 yields an
        // alpha outside 0 to 255, which setAlphaComponent rejects with IllegalArgumentException.
        return ColorUtils.setAlphaComponent(color, Math.round(255 * factor));
    }

    public static void styleToolbar(Toolbar toolbar, Instance instance) {
        InstanceInfo info = colors(instance);
        if (info != null) {
            toolbar.setBackgroundColor(Color.parseColor(info.color_header_bg));
        }
    }

    /** Tints a toolbar button with the header font colour. */
    public static void styleBackButton(ImageView button, Instance instance) {
        InstanceInfo info = colors(instance);
        if (info != null) {
            // SRC_ATOP paints the colour only where the image is opaque, so the icon keeps its
            // shape.
            button.setColorFilter(Color.parseColor(info.color_header_font), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** Tints an icon on the body with the body font colour. */
    public static void tintIcon(ImageView icon, Instance instance) {
        InstanceInfo info = colors(instance);
        if (info != null) {
            icon.setColorFilter(Color.parseColor(info.color_body_font), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void styleBackground(View view, Instance instance) {
        InstanceInfo info = colors(instance);
        if (info != null) {
            view.setBackgroundColor(Color.parseColor(info.color_body_bg));
        }
    }

    public static void styleBodyText(TextView text, Instance instance) {
        InstanceInfo info = colors(instance);
        if (info != null) {
            text.setTextColor(Color.parseColor(info.color_body_font));
        }
    }

    /** Text that stands out in the primary colour, such as points or a text-only button. */
    public static void styleAccentText(TextView text, Instance instance) {
        InstanceInfo info = colors(instance);
        if (info != null) {
            text.setTextColor(Color.parseColor(info.color_primary_bg));
        }
    }

    /** The main action: primary background and primary font. */
    public static void styleButton(TextView button, Instance instance) {
        InstanceInfo info = colors(instance);
        if (info != null) {
            colorButton(button, info.color_primary_bg, info.color_primary_font);
        }
    }

    /** A second action: body background with primary text. */
    public static void styleSecondaryButton(TextView button, Instance instance) {
        InstanceInfo info = colors(instance);
        if (info != null) {
            // The roles are swapped from styleButton: the button blends into the body, and only
            // its text carries the primary colour.
            colorButton(button, info.color_body_bg, info.color_primary_bg);
        }
    }

    public static void styleInputField(CustomInputField field, Instance instance) {
        InstanceInfo info = colors(instance);
        if (info != null) {
            field.setColors(Color.parseColor(info.color_body_font), Color.parseColor(info.color_primary_bg));
        }
    }

    /** Check boxes and radio buttons: the mark in the primary colour, the label as body text. */
    public static void applyCheckableStyle(CompoundButton button, Instance instance) {
        InstanceInfo info = colors(instance);
        if (info != null) {
            // valueOf gives one colour for every state, so the mark looks the same whether checked
            // or not.
            CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(Color.parseColor(info.color_primary_bg)));
            button.setTextColor(Color.parseColor(info.color_body_font));
        }
    }

    public static void styleProgressBar(ProgressBar progressBar, Instance instance) {
        InstanceInfo info = colors(instance);
        if (info != null) {
            // Only the indeterminate drawable is tinted; a determinate bar keeps its layout
            // colours.
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(info.color_primary_bg)));
        }
    }

    private static InstanceInfo colors(Instance instance) {
        // Every style method passes through here. A null instance, an instance without info, or
        // instance colours turned off all give null, and the caller then leaves the view
        // untouched.
        boolean active = instance != null && instance.instanceInfo != null && AppConfig.useInstanceColors();
        return active ? instance.instanceInfo : null;
    }

    private static void colorButton(TextView button, String background, String font) {
        // A tint recolours the existing background drawable, so the button keeps its shape. A
        // button with no background shows no change.
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(Color.parseColor(background)));
        button.setTextColor(Color.parseColor(font));
    }

    private static boolean isDark(int color) {
        // Luminance runs from 0 to 1, and the cut-off is not at mid-grey. For example, #808080 has
        // a luminance of about 0.22, so it counts as dark and gets light text.
        return ColorUtils.calculateLuminance(color) < 0.5;
    }
}

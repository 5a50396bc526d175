/*
 * Wraps ExoPlayer's TrackSelectionDialogBuilder for the first audio renderer that maps any track
 * groups. hasSelectableTracks runs the same search, so a caller can tell beforehand whether the
 * dialog has anything to offer. create stores the selector and the dismiss listener on the new
 * instance. onStart recolours the dialog buttons once they exist, and onDismiss passes the
 * dismissal on after the fragment's own handling.
 */
package com.telraren.eitvplay.player.hls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.telraren.aztvplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.config.AppConfig;

/**
 * Lets the user pick the audio track of the stream being played.
 */
public class TrackSelectionDialog extends DialogFragment {

    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;
    private Instance instance;

    /** Whether the stream being played has audio tracks. */
    public static boolean hasSelectableTracks(DefaultTrackSelector trackSelector) {
        // Uses the same renderer search as onCreateDialog, so true means the dialog gets a real
        // renderer index.
        return audioRenderer(trackSelector) >= 0;
    }

    public static TrackSelectionDialog create(DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    /** Colours the buttons with the instance's primary colour when instance colours are on. */
    public void setInstanceConfig(Instance instance) {
        this.instance = instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The renderer index is looked up again from the current mapping at the moment the dialog
        // is built.
        return new TrackSelectionDialogBuilder(requireContext(), getString(R.string.player_audio), trackSelector,
                audioRenderer(trackSelector)).build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons are coloured in onStart because they exist only once the dialog is shown;
        // the instanceof check guards the casts below.
        if (instance != null && AppConfig.useInstanceColors() && getDialog() instanceof AlertDialog) {
            // parseColor throws IllegalArgumentException on a value it cannot read, such as one
            // without a leading #.
            int color = Color.parseColor(instance.instanceInfo.color_primary_bg);
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    private static int audioRenderer(DefaultTrackSelector trackSelector) {
        // With no selector, or no mapped info yet because tracks are not known, the search is
        // skipped and -1 comes back.
        MappingTrackSelector.MappedTrackInfo info = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (info != null) {
            for (int i = 0; i < info.getRendererCount(); i++) {
                // Audio renderers with no groups are skipped; renderers [video, audio with 0
                // groups, audio with 2 groups] give 2.
                if (info.getRendererType(i) == C.TRACK_TYPE_AUDIO && info.getTrackGroups(i).length > 0) {
                    return i;
                }
            }
        }
        return -1;
    }
}

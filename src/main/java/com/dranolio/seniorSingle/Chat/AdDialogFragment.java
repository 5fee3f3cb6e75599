/*
 * Shows a two-button alert that states a reward amount and type and lets the user accept or
 * decline watching an ad. The amount and type travel in the fragment's arguments, set by
 * newInstance, so they survive the fragment being recreated. The listener is a plain field that is
 * not saved, so after recreation a host has to set it again, or a tap only closes the dialog.
 */
package com.dranolio.seniorSingle.Chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranolio.seniorSingle.R;

/**
 * Tells the reward of a rewarded interstitial ad and asks whether to watch it.
 */
public class AdDialogFragment extends DialogFragment {
    private static final String REWARD_AMOUNT = "rewardAmount";
    private static final String REWARD_TYPE = "rewardType";
    private AdDialogInteractionListener listener;

    /**
     * Use this factory rather than the constructor, so that onCreateDialog finds both reward
     * values in requireArguments.
     */
    public static AdDialogFragment newInstance(int rewardAmount, String rewardType) {
        AdDialogFragment fragment = new AdDialogFragment();
        Bundle args = new Bundle();
        args.putInt(REWARD_AMOUNT, rewardAmount);
        args.putString(REWARD_TYPE, rewardType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAdDialogInteractionListener(AdDialogInteractionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was built without newInstance.
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.ad_dialog_titulo)
                .setMessage(getString(R.string.ad_dialog_mensaje, args.getInt(REWARD_AMOUNT), args.getString(REWARD_TYPE)))
                .setPositiveButton(R.string.ad_dialog_ver, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Either button closes the dialog, and with no listener set that is all a
                        // tap does.
                        if (listener != null) {
                            listener.onShowAd();
                        }
                    }
                })
                .setNegativeButton(R.string.ad_dialog_no_gracias, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancelAd();
                        }
                    }
                })
                .create();
    }

    public interface AdDialogInteractionListener {
        void onShowAd();

        void onCancelAd();
    }
}

/*
 * Shows a floating menu of remote-control actions (flashlight, camera switch, hang up) and reports
 * the chosen action, together with the last channel user state given to it, to an OnClickListener.
 * The caller sets that state with setChannelUserStateInfo and can update the flashlight button
 * through setFlashLight once the view exists. An isVisible flag is set by the dialog's show
 * listener and cleared on cancel, on close and after each action, and show() skips adding the
 * fragment while it is set. Each action button reports first and then closes the menu.
 */
package com.cysavan.presentation.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.miriren.common.entity.proto.EntityOuterClass;
import com.miriren.common.entity.proto.Enums;
import com.cysavan.miriren.R;
import com.cysavan.presentation.ui.widget.dialog.proxydialog.ProxyDialogFragment;

import java.util.Objects;

public class ControlDialog extends ProxyDialogFragment {

    private static final String TAG = "ControlDialogTAG";
    /**
     * Null for instances the framework recreates; show() and setFlashLight both use it.
     */
    private final Context context;
    private Dialog dialog;
    private ImageView imgClose;
    private TextView btnLight;
    private TextView btnSwitchcamera;
    private TextView btnHang;
    private EntityOuterClass.Entity.ChannelUserStateInfo channelUserStateInfo;
    private final OnClickListener onClickListener;
    private ConstraintLayout clContainer;
    /**
     * True from the dialog's show callback until the menu is cancelled or closed; show() returns
     * early while it is true.
     */
    private boolean isVisible = false;

    /**
     * Used by the fragment manager when it recreates this dialog.
     */
    public ControlDialog() {
        this(null, null);
    }

    public ControlDialog(Context context, OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
    }

    private void onDialogCancelled(DialogInterface dialog) {
        isVisible = false;
    }

    private void onDialogShown(DialogInterface dialog) {
        isVisible = true;
    }

    private void onCloseClicked(View view) {
        dismiss();
        // Dialog.dismiss does not fire the cancel listener, so the flag is cleared here directly.
        isVisible = false;
    }

    private void onFlashLightClicked(View view) {
        // channelUserStateInfo may be null if setChannelUserStateInfo was never called, and it is
        // passed on as is. A null listener (a recreated dialog) only closes the menu.
        if (onClickListener != null) {
            onClickListener.onClick(Enums.RemoteControlType.RCFlashLight, channelUserStateInfo);
        }
        cancel();
    }

    /**
     * Same pattern as the flashlight action: report if a listener exists, then close.
     */
    private void onSwitchCameraClicked(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(Enums.RemoteControlType.RCCamera, channelUserStateInfo);
        }
        cancel();
    }

    private void onHangUpClicked(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(Enums.RemoteControlType.RCHangUp, channelUserStateInfo);
        }
        cancel();
    }

    public void cancel() {
        // Clears isVisible before dismissing, so a later show call goes ahead.
        isVisible = false;
        dismiss();
    }

    public boolean isShowing() {
        // Reads dialog, which is assigned only in onViewCreated.
        return dialog.isShowing();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_control, container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = getDialog();
        if(dialog != null && dialog.getWindow() !=null) {
            // A not-focusable window leaves keyboard focus with the window behind it.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Back and outside touches close this menu, and both go through the cancel listener set
        // below, which clears isVisible.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(this::onDialogCancelled);
        // The show listener fires once the window is displayed, which is when isVisible becomes
        // true.
        dialog.setOnShowListener(this::onDialogShown);

        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        // Color value 0 is fully transparent, so only the layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));

        imgClose = view.findViewById(R.id.img_close);

        btnLight = view.findViewById(R.id.btn_flashlight);
        btnSwitchcamera = view.findViewById(R.id.btn_switchcamera);
        btnHang = view.findViewById(R.id.btn_hang);
        clContainer = view.findViewById(R.id.cl_container);
        imgClose.setOnClickListener(this::onCloseClicked);
        btnLight.setOnClickListener(this::onFlashLightClicked);
        btnSwitchcamera.setOnClickListener(this::onSwitchCameraClicked);
        btnHang.setOnClickListener(this::onHangUpClicked);
    }

    public void setChannelUserStateInfo(EntityOuterClass.Entity.ChannelUserStateInfo channelUserStateInfo) {
        this.channelUserStateInfo = channelUserStateInfo;
    }
    /**
     * Needs onViewCreated to have run (btnLight set) and a non-null context. While the light is
     * on, the button offers to turn it off on the selected background; while it is off, the
     * reverse.
     */
    public void setFlashLight(boolean isOpen) {
        if(isOpen){
            btnLight.setText(context.getText(R.string.dialog_control_flashlight_close));
            btnLight.setBackground(ContextCompat.getDrawable(btnLight.getContext(), R.drawable.control_dialog_item_selected));
        } else {
            btnLight.setText(context.getText(R.string.dialog_control_flashlight_open));
            btnLight.setBackground(ContextCompat.getDrawable(btnLight.getContext(), R.drawable.control_dialog_item_unselected));
        }
    }
    public void show() {
        // While the menu is already up, the call returns without doing anything. Otherwise it
        // commits at once through showNow, which needs context to be an AppCompatActivity.
        if(isVisible){
            return;
        }
        showNow(((AppCompatActivity) context).getSupportFragmentManager(), TAG);
    }

    /**
     * Receives the action type and whatever state object was last set, which is null if none was
     * set.
     */
    public interface OnClickListener{
        void onClick(Enums.RemoteControlType type,
                     EntityOuterClass.Entity.ChannelUserStateInfo channelUserStateInfo);
    }

}

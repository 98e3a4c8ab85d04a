/*
 * Untitled help overlay. onCreateView sets the string resource from getHelpText, makes it bold and
 * wires the root view to dismiss. Subclasses such as ChatRoomBtnHelpDialogFragment override only
 * getHelpText.
 */
package com.mingle.justsayhi.fragments.homeOverlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mingle.global.base.BaseDialogFragment;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.utils.JustSayHiUtil;

/**
 * One-time help overlay on the Hi button; a tap anywhere closes it.
 */
public class LikeBtnHelpDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.HomeOverlayDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_btn_dialog, container, false);
        TextView tvHelpText = (TextView) rootView.findViewById(R.id.tvHelpText);
        // The int overload of setText treats the value as a string resource id.
        tvHelpText.setText(getHelpText());
        JustSayHiUtil.makeBoldTextView(tvHelpText);
        rootView.setOnClickListener(this);
        return rootView;
    }

    /**
     * Hook for subclasses. It returns a string resource id, which is read once when the view is
     * built.
     */
    protected int getHelpText() {
        return R.string.like_btn_help_text;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}

/*
 * Shows a confirm-style dialog whose title, body and buttons come from fields that one of the two
 * newInstance factories sets before the fragment is shown. onCreateView inflates the layout and
 * hands it to initViews. initViews fills the title, then either the custom view or the text body,
 * then the buttons chosen by showButton. Each visible button calls onClick, which forwards to the
 * listener given through setOnClickListener and then dismisses the dialog.
 */
package io.bluemoon.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.DialogFragmentBase;

public class Fm_Dlg_Default extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Each value shows its own button plus all buttons of the lower values: Single shows Yes,
     * Double adds No, and Triple adds Etc.
     */
    public static enum ShowButton {
        Single, Double, Triple
    }

    ShowButton showButton = ShowButton.Double;
    int titleId;
    String body;
    boolean isHtmlBody;
    public View customView;
    boolean isCancelAble;
    TextView tvTitle;
    TextView tvBody;
    Button butYes;
    Button butNo;
    Button butEtc;

    /**
     * The listener is always stored as the base type, so onClick uses instanceof to check which of
     * these interfaces it implements before calling No or Etc.
     */
    public interface DlgTripleListener extends DlgSingleListener, DlgYesNoListener {
        void OnClick_Etc(Fm_Dlg_Default sender);
    }

    public interface DlgYesNoListener extends DlgSingleListener {
        void OnClick_No(Fm_Dlg_Default sender);
    }

    public interface DlgSingleListener {
        void OnClick_Yes(Fm_Dlg_Default sender);
    }

    private DlgSingleListener listener;

    /**
     * isCancelAble keeps its default of false here, so a dialog built with a custom view can't be
     * cancelled by a back press or an outside touch.
     */
    public static Fm_Dlg_Default newInstance(int titleId, View customView, ShowButton showButton) {
        Fm_Dlg_Default f = new Fm_Dlg_Default();
        f.titleId = titleId;
        f.customView = customView;
        f.showButton = showButton;
        return f;
    }

    public static Fm_Dlg_Default newInstance(int titleId, String body, boolean isHtmlString, boolean isCancelAble, ShowButton showButton) {

        Fm_Dlg_Default f = new Fm_Dlg_Default();
        f.titleId = titleId;
        f.body = body;
        f.isHtmlBody = isHtmlString;
        f.showButton = showButton;
        f.isCancelAble = isCancelAble;
        return f;
    }

    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature only works before the dialog content is set, and the dialog fragment sets
        // that content after onCreateView returns.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (!this.isCancelAble) {
            setCancelable(false);
        }

        View v = inflater.inflate(R.layout.dialog_default, null);
        initViews(v);
        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    public void initViews(View v) {

        this.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        // A titleId of 0 means no title, so the title view is taken out of the layout rather than
        // given empty text.
        if (titleId == 0) {
            this.tvTitle.setVisibility(View.GONE);

        } else {
            this.tvTitle.setVisibility(View.VISIBLE);
            this.tvTitle.setText(titleId);

        }

        // A custom view takes precedence: when one is set, the text body stays unused and body is
        // ignored.
        if (customView != null) {
            FrameLayout flBody = (FrameLayout) v.findViewById(R.id.flBody);
            flBody.setVisibility(View.VISIBLE);
            flBody.addView(customView);
        } else {
            this.tvBody = (TextView) v.findViewById(R.id.tvBody);
            this.tvBody.setVisibility(View.VISIBLE);
            if (isHtmlBody) {
                this.tvBody.setText(Html.fromHtml(body));
            } else {
                this.tvBody.setText(body);
            }

        }

        this.butYes = (Button) v.findViewById(R.id.butYes);
        this.butNo = (Button) v.findViewById(R.id.butNo);
        this.butEtc = (Button) v.findViewById(R.id.butEtc);

        // Triple falls through to Double and Single so every lower button is shown as well
        switch (showButton) {

            case Triple:
                this.butEtc.setVisibility(View.VISIBLE);
                this.butEtc.setText(R.string.confirm);
                this.butEtc.setOnClickListener(this);

            case Double:
                this.butNo.setVisibility(View.VISIBLE);
                this.butNo.setText(R.string.cancel);
                this.butNo.setOnClickListener(this);

            case Single:
                this.butYes.setVisibility(View.VISIBLE);
                this.butYes.setText(R.string.confirm);
                this.butYes.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // With no listener, a tap on any button only closes the dialog.
        if (listener == null) {

            dismiss();
        } else {
            int id = v.getId();
            if (id == R.id.butYes) {
                listener.OnClick_Yes(this);
            } else if (id == R.id.butEtc) {
                // If the listener implements only DlgSingleListener or DlgYesNoListener, tapping
                // Etc calls nothing, and the dialog is still dismissed below.
                if (listener instanceof DlgTripleListener) {
                    ((DlgTripleListener) listener).OnClick_Etc(this);
                }
            } else if (id == R.id.butNo) {
                if (listener instanceof DlgYesNoListener) {
                    ((DlgYesNoListener) listener).OnClick_No(this);
                }
            }
            // The listener runs before the dismiss, so the callback gets the sender while it is
            // still attached.
            dismiss();
        }

    }

    public void setOnClickListener(DlgSingleListener l) {
        this.listener = l;
    }

}

/*
 * Shows a list dialog with an optional title, subtitle and help button above a ListView fed by a
 * caller-supplied adapter. build passes the builder to the private constructor, which copies its
 * fields. onCreateView then inflates the root, attaches the adapter and fills the header parts, in
 * that order. Item clicks go to the listener together with the dialog itself, so the listener
 * decides when to close it; with no listener, a click just closes the dialog.
 */
package io.bluemoon.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.DialogFragmentBase;
import io.bluemoon.utils.StringUtil;

/**
 * Built through its Builder. A system re-creation of this fragment cannot restore the builder
 * state, so the re-created dialog closes itself.
 */
@SuppressLint("ValidFragment")
public class Fm_Dlg_Listview extends DialogFragmentBase implements AdapterView.OnItemClickListener {
    private View vRoot;
    private ListView lvBody;
    private String title;
    private String subTitle;
    private View.OnClickListener helpButtonListener;
    private BaseAdapter baseAdapter;
    private DlgOnItemClickListener dlgOnItemClickListener;

    /**
     * onItemClick does not dismiss when a listener is set, so the implementation must close the
     * passed dialog itself if needed.
     */
    public static interface DlgOnItemClickListener {
        void onDlgLvItemClick(AdapterView<?> parent, View view, int rawPosition, long id, DialogFragment dialog);
    }

    /**
     * 이 클래스를 생성하는 빌더 클래스
     */
    public static class Builder {
        private Context context;
        private String title;
        private String subTitle;
        private View.OnClickListener helpButtonListener;
        private BaseAdapter baseAdapter;
        private DlgOnItemClickListener dlgOnItemClickListener;

        /**
         * A titleId of 0 leaves title null, which later hides the whole title group.
         */
        public Builder(Context context, int titleId) {
            this.context = context;
            if (titleId != 0) {
                this.title = context.getString(titleId);
            }
        }

        public Builder(Context context, String title) {
            this.context = context;
            this.title = title;
        }

        /**
         * A resource id of 0 leaves the subtitle null, so printSubTitleView leaves the subtitle
         * view untouched.
         */
        public Builder setSubTitle(int subTitle) {
            if (subTitle != 0) {
                this.subTitle = context.getString(subTitle);
            }
            return this;
        }

        public Builder setHelpButtonListener(View.OnClickListener helpButtonListener) {
            this.helpButtonListener = helpButtonListener;
            return this;
        }


        public Builder setDlgOnItemClickListener(DlgOnItemClickListener dlgOnItemClickListener) {
            this.dlgOnItemClickListener = dlgOnItemClickListener;
            return this;
        }

        public Builder setAdapter(final BaseAdapter baseAdapter) {
            this.baseAdapter = baseAdapter;
            return this;
        }

        /**
         * This replaces any adapter set earlier; whichever setAdapter call runs last wins.
         */
        public Builder setAdapter(int[] arrTitleIDs) {
            this.baseAdapter = new ListviewDlgAdapter(context, arrTitleIDs);
            return this;
        }

        public Fm_Dlg_Listview build() {
            return new Fm_Dlg_Listview(this);
        }
    }

    private Fm_Dlg_Listview(Builder builder) {
        // The adapter is the only required part, so building without setAdapter fails here rather
        // than when the list is shown.
        if (builder.baseAdapter == null) {
            throw new RuntimeException("Fm_Dlg_Listview 생성 에러. Fm_Dlg_Listview.Builder.setAdapter를 세팅하지 않음.");
        }

        this.title = builder.title;
        this.subTitle = builder.subTitle;
        this.helpButtonListener = builder.helpButtonListener;
        this.baseAdapter = builder.baseAdapter;
        this.dlgOnItemClickListener = builder.dlgOnItemClickListener;

    }

    /**
     * Used by the system to re-create the fragment.
     */
    public Fm_Dlg_Listview() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null adapter means the no-argument constructor was used, leaving nothing to list.
        if (baseAdapter == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * 리스트 아이템의 배경을 바꿔줍니다.
     */
    public static void setListItemBG(View convertView, boolean bottom) {
        if (bottom) {
            convertView.setBackgroundResource(LISTITEM_BG_BOTTOM);
        } else {
            convertView.setBackgroundResource(LISTITEM_BG_MIDDLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // initViews must run first because the three header helpers all look up their views under
        // vRoot.
        initViews(inflater);
        printTitleView(title);
        printSubTitleView(subTitle);
        setHelpButton(helpButtonListener);
        return this.vRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims whatever is behind the dialog to 0.6; it is applied each time the dialog starts.
        windowParams.dimAmount = 0.6f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

    public void initViews(LayoutInflater inflater) {
        this.vRoot = inflater.inflate(R.layout.dialog_listview, null, false);
        this.lvBody = (ListView) vRoot.findViewById(R.id.lvBody);
        this.lvBody.setAdapter(baseAdapter);
        this.lvBody.setOnItemClickListener(this);
    }

    public ListView getListView() {
        return this.lvBody;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int rawPosition, long id) {
        // 이미 dismiss된 다이얼로그에서 발생하는 IllegalStateException을 무시한다.
        try {
            if (dlgOnItemClickListener != null) {
                dlgOnItemClickListener.onDlgLvItemClick(parent, v, rawPosition, id, this);
            } else {
                dismiss();
            }
        } catch (IllegalStateException e) {
        }

    }


    private void setHelpButton(View.OnClickListener listener) {

        // Visibility depends on the stored field, while the click target comes from the argument.
        // onCreateView passes that same field, so the two agree.
        if (helpButtonListener != null) {
            vRoot.findViewById(R.id.butHelp).setVisibility(View.VISIBLE);
            vRoot.findViewById(R.id.butHelp).setOnClickListener(listener);
        }
    }

    private void printTitleView(String title) {
        // An empty or null title hides the whole title group, not just the text.
        if (StringUtil.isEmpty(title)) {
            vRoot.findViewById(R.id.rlTitleGroup).setVisibility(View.GONE);
        } else {
            TextView tvTitle = (TextView) vRoot.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
        }
    }

    private void printSubTitleView(String subTitle) {
        // Only null is skipped; an empty string still makes the subtitle view visible with no
        // text.
        if (subTitle != null) {
            TextView tvSubTitle = (TextView) vRoot.findViewById(R.id.tvSubTitle);
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(subTitle);
        }
    }

    /**
     * Static drawable ids read by setListItemBG and shared by every instance.
     */
    private static int LISTITEM_BG_MIDDLE = R.drawable.pop_list_middle;
    private static int LISTITEM_BG_BOTTOM = R.drawable.pop_list_bottom;


}

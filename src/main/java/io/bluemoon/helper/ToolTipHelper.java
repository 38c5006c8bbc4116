/*
 * Keeps one app-wide instance whose state, the view now showing and a queue of deferred show
 * calls, is shared across activities. show resolves the anchor and skips a tooltip whose
 * preference flag is already set. It queues the call while another tooltip is still attached, and
 * otherwise sets the flag and adds a positioned view to the root. Tapping the view removes it and
 * replays queued calls in order until one of them shows.
 */
package io.bluemoon.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.utils.CommonUtil;

import java.util.LinkedList;

/**
 * One-time tutorial tooltips: each (told apart by its title) shows once ever, under the view it
 * explains, inside the given root view (else the activity's content). A tap closes it. Tooltips
 * asked for while one is open wait their turn.
 */
public class ToolTipHelper {
    private static final ToolTipHelper instance = new ToolTipHelper();
    private final LinkedList<Runnable> waiting = new LinkedList<>();
    private View vShowing;

    public static ToolTipHelper getInstance() {
        return instance;
    }

    public void show(Activity activity, int viewId, int titleRes, int descRes) {
        show(activity, viewId, titleRes, descRes, 0);
    }

    public void show(Activity activity, int viewId, int titleRes, int descRes, int rootViewId) {
        if (activity != null)
            show(activity, activity.findViewById(viewId), titleRes, descRes, rootViewId);
    }

    public void show(Activity activity, View anchor, int titleRes, int descRes) {
        show(activity, anchor, titleRes, descRes, 0);
    }

    public void show(final Activity activity, final View anchor, final int titleRes, final int descRes, final int rootViewId) {
        if (activity == null || anchor == null || activity.isFinishing())
            return;
        // The flag key comes from the title's resource entry name, so R.string.tip_a gives
        // "ToolTip_tip_a".
        final String key = "ToolTip_" + activity.getResources().getResourceEntryName(titleRes);
        if (CommonUtil.getSharedPreferences(activity, key, Boolean.FALSE))
            return;
        // A view that is no longer attached, e.g. one from a closed activity, does not block new
        // tooltips.
        if (vShowing != null && vShowing.isAttachedToWindow()) {
            waiting.add(new Runnable() {
                @Override
                public void run() {
                    show(activity, anchor, titleRes, descRes, rootViewId);
                }
            });
            return;
        }
        View root = rootViewId == 0 ? null : activity.findViewById(rootViewId);
        if (!(root instanceof ViewGroup))
            root = activity.findViewById(android.R.id.content);
        final ViewGroup vgRoot = (ViewGroup) root;
        // Set before the view is added, so the tooltip counts as shown even if it is never tapped.
        CommonUtil.setSharedPreferences(activity, key, Boolean.TRUE);

        final View v = LayoutInflater.from(activity).inflate(R.layout.layout_tooltip, vgRoot, false);
        ((TextView) v.findViewById(R.id.tvToolTipTitle)).setText(titleRes);
        ((TextView) v.findViewById(R.id.tvToolTipDesc)).setText(descRes);
        int[] rootPos = new int[2], anchorPos = new int[2];
        vgRoot.getLocationInWindow(rootPos);
        anchor.getLocationInWindow(anchorPos);
        // Offsets are relative to the root's position in the window; e.g. with the root at y 100
        // and an anchor at y 300 of height 50, the tooltip goes to y 250, and x never goes left of
        // the root.
        v.setTranslationX(Math.max(0, anchorPos[0] - rootPos[0]));
        v.setTranslationY(anchorPos[1] - rootPos[1] + anchor.getHeight());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vgRoot.removeView(v);
                vShowing = null;
                // A replayed call that returns early, e.g. because its tooltip was already shown,
                // leaves vShowing null, so the loop moves on to the next one.
                while (vShowing == null && !waiting.isEmpty())
                    waiting.poll().run();
            }
        });
        vShowing = v;
        vgRoot.addView(v);
    }
}

package io.bluemoon.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that inflates its layout once and returns the cached root view on later onCreateView
 * calls.
 */
public abstract class FragmentBase extends Fragment {

    /**
     * Canonical class name taken at construction; null for anonymous or local subclasses.
     */
    public String NAME = this.getClass().getCanonicalName();

    protected View _rootView;

    public FragmentBase(int layoutRsid) {
        layoutID = layoutRsid;
    }

    protected Bundle args;

    protected boolean isReload = false;
    protected Context context;
    public boolean isReset = true;

    private int layoutID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so onCreateView can restore args after the fragment is recreated.
        if (args != null) {
            outState.putBundle("ARGUMENTS", args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity() != null) {
            context = getActivity(); // getActivity()는 여기서 호출할 수 있어도 onCreate() 에서 호출할 수 없다. 시스템이 애초에 내부변수에서 null 로 리턴하기 때문!!
        }

        // Saved state wins over getArguments(); setThrowArguments runs on every view creation,
        // including reloads.
        if (savedInstanceState != null) {

            args = savedInstanceState.getBundle("ARGUMENTS");
        }
        if (savedInstanceState == null || args == null) {
            args = getArguments();
        }

        if (args != null) {
            setThrowArguments(args);
        }

        // Init hooks run only on first inflate; isReload tells subclasses the view was reused.
        if (_rootView == null) {
            View v = inflater.inflate(layoutID, container, false);
            initValuesBeforeInitviews();
            initViews(inflater, v);
            _rootView = v;
            isReload = false;
        } else {
            // always return cached view.
            isReload = true;
        }
        return _rootView;
    }


    /**
     * onCreateView 에서 복구한 인자값으로 이 메소드를 호출해준다.
     * 넘어온 인자 값으로 멤버 변수들을 셋업한다.
     *
     * @param args
     */
    protected void setThrowArguments(Bundle args) {}

    /**
     * 인자값을 복귀한 직후, initViews 이전에 호출된다.
     * 이 메소드를 사용하여 Adapter 등 UI 요소 들을 초기화 한다.
     */
    protected void initValuesBeforeInitviews() {}


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * inflator를 이용해 만들어진 view를 이용하여 UI리소스(위젯 등)을 데이터와 맞추어 조정하고 UI에 엮는 작업(onCreate 에서 setContentView 시키는 작업)
     *
     * @param inflater
     * @param rootView
     */
    protected abstract void initViews(LayoutInflater inflater, View rootView);

    protected abstract FandomBaseActivity getRealActivity();

    /**
     * 이 Fragment 용 Handler 를 반환한다.
     */
    public FandomHandler.SafeFragmentHandler getHandler() {
        return FandomHandler.with(this);
    }

    /**
     * Merges into existing arguments instead of calling setArguments again, which throws once the
     * fragment is attached.
     */
    public void setMemberArguments(Bundle args) {
        this.args = args;
        if (getArguments() == null) {
            setArguments(args);
        } else {
            getArguments().putAll(args);
        }
    }


}

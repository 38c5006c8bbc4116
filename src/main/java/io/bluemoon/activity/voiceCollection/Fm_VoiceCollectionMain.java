/*
 * Lists the fandom's voice clips. initViews builds the list, the adapter and the RequestBundle,
 * and wires the search field and the upload button. onActivityCreated fills voiceDTO.artistID and
 * the admin flag before the first startParseThread, and each later request relies on that id. Each
 * page lands in the adapter's original array, and the search text filters that array through the
 * adapter's Filter.
 */
package io.bluemoon.activity.voiceCollection;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.eachStar.Fm_HomeData;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dto.VoiceCollectionDTO;

import java.util.ArrayList;

/**
 * The voice clips of the fandom, paged as the list scrolls and filtered by the search text; a tap
 * plays a clip, and the upload button adds one.
 */
public class Fm_VoiceCollectionMain extends FragmentBase implements View.OnClickListener {

    public enum VoiceCollectionMode {
        NORMAL, SELECT
    }

    /**
     * Starts as NORMAL.
     */
    public VoiceCollectionMode voiceCollectionMode = VoiceCollectionMode.NORMAL;
    public RequestBundle<VoiceCollectionDTO> requestBundle;
    /**
     * Taken from MainUserCtrl's manager mode when the fragment is first set up.
     */
    public boolean isAdmin;
    /**
     * Set to true in onDestroy, so code holding this fragment can tell that it has been destroyed.
     */
    public boolean isFinish = false;
    public VoiceCollectionDTO voiceDTO = new VoiceCollectionDTO();
    public Dialog ConfirmDlg;
    public Dialog RepeatDlg;
    public View RepeatView;

    private RecyclerView rvVoice;
    private VoiceCollectionLvAdapter adapter;
    /**
     * True only for instances made by newHomeInstance.
     */
    private boolean isHomeData = false;

    /**
     * The home tab: the list scrolls with Fm_HomeData's top bar, which must be attached already.
     */
    public static Fm_VoiceCollectionMain newHomeInstance() {
        Fm_VoiceCollectionMain fm = new Fm_VoiceCollectionMain();
        fm.isHomeData = true;
        return fm;
    }

    public Fm_VoiceCollectionMain() {
        super(R.layout.fm_voice_collection);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View v) {
        rvVoice = (RecyclerView) v.findViewById(R.id.rvVoice);
        rvVoice.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the fragment itself as well as the row click listener below.
        adapter = new VoiceCollectionLvAdapter(getRealActivity(), this, new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                // The row's holder (its tag) opens the clip's player as its listen button does.
                ((VoiceCollectionLvAdapter.ViewHolder) row.getTag()).butVoiceListen.performClick();
            }
        });
        rvVoice.setAdapter(adapter);
        requestBundle = new RequestBundle<>(getActivity(), rvVoice, adapter);
        v.findViewById(R.id.butVoiceUpload).setOnClickListener(this);
        ((EditText) v.findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the adapter's filter with the whole current text of the field.
                adapter.getFilter().filter(s.toString());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isReset) {
            isReset = false;
            // These run once per reset and before the first request, because startParseThread
            // reads voiceDTO.artistID.
            isAdmin = MainUserCtrl.getInstance().isManagerMode();
            voiceDTO.artistID = getRealActivity().getArtistID();
            if (isHomeData) {
                // The listener comes from the Fm_HomeData that the activity already holds; top
                // padding of data_top_ui_height starts the list below that fragment's bar.
                rvVoice.addOnScrollListener(((Fm_HomeData) getRealActivity().getFragment(Fm_HomeData.class)).scrollListener);
                _rootView.setPadding(0, (int) getResources().getDimension(R.dimen.data_top_ui_height), 0, 0);
            }
            startParseThread();
        }
    }

    /**
     * The next page of clips.
     */
    public void startParseThread() {
        // requestBundle is passed both to build the url and to the request itself, together with
        // the artist id and 0.
        String url = InitUrlHelper.getVoiceCollectionList(voiceDTO.artistID, 0, requestBundle);
        RequestArrayData.get().request(url, requestBundle, false, new RequestArrayDataListener<VoiceCollectionDTO>() {
            @Override
            public Object OnParseData(ArrayList<VoiceCollectionDTO> arrTemp, String rawJson) {
                return ParseHelper.getVoiceCollection(arrTemp, rawJson);
            }

            @Override
            public void OnDownloadSuccess(RequestBundle<VoiceCollectionDTO> requestBundle, ArrayList<VoiceCollectionDTO> arrTemp, Object additionalDataFromParsing) {
                // Each page is appended to the adapter's original list, which the search filter
                // works over.
                adapter.addOrigianlArray(arrTemp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only butVoiceUpload uses this listener, and the upload screen opens only when logonCheck
        // passes.
        if (MainUserCtrl.getInstance().logonCheck(getActivity())) {
            VoiceCollectionUploadActivity.startActivity(getActivity(), voiceDTO.artistID);
        }
    }

    @Override
    public void onDestroy() {
        isFinish = true;
        super.onDestroy();
    }

    public RecyclerView getRecyclerView() {
        return rvVoice;
    }

    @Override
    public FandomBaseActivity getRealActivity() {
        return (FandomBaseActivity) getActivity();
    }
}

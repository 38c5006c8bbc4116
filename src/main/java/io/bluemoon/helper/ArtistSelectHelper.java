/*
 * Runs an artist picker made of a grid and an optional horizontal strip that shows the current
 * selection, with this class as click listener for both. The constructor builds both adapters,
 * sizes the grid and requests the artist list through ArtistHelper. When the list arrives it fills
 * the grid, putting an extra etc entry first when withETC is set, and tells the caller's listener.
 * Clicks flip isSelected on the ArtistDTO objects the grid shares with the strip and add or remove
 * them in the strip. notifyDataSetChanged then applies the group and etc rules. arrSelectedArtist
 * is handed to the strip adapter at construction, and the count and tag-list getters read it.
 */
package io.bluemoon.helper;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.daltator.activity.login.LoginState;
import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.meetme.android.horizontallistview.HorizontalListView;

import io.bluemoon.activity.artistlist.categorization.Adapter_Gv_ArtistList;
import io.bluemoon.activity.artistlist.categorization.Adapter_Hlv_SelectedArtist;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.utils.DimUtil;

import java.util.ArrayList;
import java.util.List;

public class ArtistSelectHelper implements AdapterView.OnItemClickListener {
    Activity activity;
    public GridView gvMembers;
    public HorizontalListView hlvSelectedArtist;

    /**
     * isGroup can be switched on later when the loaded list has more than one entry;
     * isSingleChoiceMode is set only by the grid-only constructor.
     */
    boolean isGroup, isSingleChoiceMode = false, withETC = false;
    int artistID;
    public List<ArtistDTO> arrSelectedArtist = new ArrayList<>();
    /**
     * First entry of a multi-artist list, which ArtistHelper rotates to the front;
     * setSelectedArtist compares its tagPresetID to recognise the group.
     */
    private ArtistDTO groupArtistDTO;

    OnArtistSelectHelperListener listener;

    public interface OnArtistSelectHelperListener{
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
        void onLoadedArtistList(Adapter_Gv_ArtistList adapter, ArrayList<ArtistDTO> arrArtistList);
    }

    public void setListener(OnArtistSelectHelperListener listener){
        this.listener = listener;
    }

    public Adapter_Gv_ArtistList adapterArtistList;
    public Adapter_Hlv_SelectedArtist adapterSelectedArtist;

    /**
     * Views and adapters are set up before the list request, because the request bundle is built
     * from the grid adapter.
     */
    public ArtistSelectHelper(Activity activity, boolean isGroup, int artistID, GridView gvMembers, HorizontalListView hlvSelectedArtistView, boolean withETC) {
        this.activity = activity;
        this.isGroup = isGroup;
        this.artistID = artistID;
        this.withETC = withETC;

        initViews(gvMembers, hlvSelectedArtistView);
        setGvArtistList();
    }

    /**
     * Single-choice mode is turned on only after the chained constructor has started the list
     * request.
     */
    public ArtistSelectHelper(Activity activity, boolean isGroup, int artistID, GridView gvMembers) {
        this(activity, isGroup, artistID, gvMembers, null, false);
        isSingleChoiceMode = true;
    }

    public ArtistSelectHelper(Activity activity, boolean isGroup, int artistID, GridView gvMembers, HorizontalListView hlvSelectedArtistView) {
        this(activity, isGroup, artistID, gvMembers, hlvSelectedArtistView, false);
    }

    private void initViews(GridView gvMembers, HorizontalListView hlvSelectedArtistView) {
        this.gvMembers = gvMembers;
        // An empty StateListDrawable removes the grid's default press highlight.
        gvMembers.setSelector(new StateListDrawable());
        gvMembers.setOnItemClickListener(this);
        // Height is set from the database count before the list has loaded.
        setArtistPickerGroupHeight(gvMembers, false);

        adapterArtistList = new Adapter_Gv_ArtistList(activity, isGroup, withETC);
        gvMembers.setAdapter(adapterArtistList);

        // Created even when there is no strip, so the selection logic can always use it.
        adapterSelectedArtist = new Adapter_Hlv_SelectedArtist(activity, isGroup, arrSelectedArtist);
        if (hlvSelectedArtistView != null) {
            hlvSelectedArtist = hlvSelectedArtistView;
            hlvSelectedArtist.setAdapter(adapterSelectedArtist);
            hlvSelectedArtist.setOnItemClickListener(this);
        }
    }

    private void setGvArtistList() {
        RequestBundle<ArtistDTO> requestBundle = new RequestBundle<ArtistDTO>(activity, adapterArtistList);
        ArtistHelper.getArtistList(activity, artistID, requestBundle, new ArtistHelper.OnArtistListLoadedListener() {
            @Override
            public void OnLoaded(ArrayList<ArtistDTO> arrArtistList) {
                artistListViewNotify(arrArtistList);

                if (listener != null){
                    listener.onLoadedArtistList(adapterArtistList, arrArtistList);
                }
            }
        });
    }

    private void artistListViewNotify(List<ArtistDTO> arrTemp) {
        // More than one artist is treated as a group: the first entry is remembered, and group
        // mode is switched on in both adapters if the caller passed false.
        if (arrTemp.size() > 1) {
            groupArtistDTO = arrTemp.get(0);
            if (!isGroup) {
                isGroup = true;
                adapterArtistList.setGroupFlag(isGroup);
                adapterSelectedArtist.setGroupFlag(isGroup);
                adapterSelectedArtist.notifyDataSetChanged();
            }
        }

        // The etc entry is added ahead of the loaded artists, so with withETC the grid holds etc
        // at index 0 and the group at index 1, and later index lookups depend on this order. It
        // carries tagPresetID 786, the value notifyDataSetChanged checks for.
        if (withETC) {
            ArtistDTO dto = new ArtistDTO();
            dto.name = "etc";
            dto.tagPresetID = 786;
            dto.artistID = artistID;
            dto.artistPersonalID = 0;
            adapterArtistList.add(dto);
        }

        adapterArtistList.addAll(arrTemp);
        adapterArtistList.notifyDataSetChanged();
    }

    /**
     * Sets v's height to one or two rows of quarter-screen-width cells plus 1 dp. For example, on
     * a 1080 px screen with 6 artists in the database, that is 270 * 2 = 540 px plus 1 dp. isFixAt
     * forces two rows, and artistID 0 skips the lookup and gives one row.
     */
    public void setArtistPickerGroupHeight(View v, boolean isFixAt) {
        int cellW = DimUtil.getScreenWidth(activity) / 4;
        int newRowCount, artistCount = 0;

        if (!isFixAt) {
            if (artistID != 0)
                artistCount = DBHandler.getInstance().getArtistCount(artistID);

            if (artistCount > 4)
                newRowCount = 2;
            else
                newRowCount = 1;
        } else
            newRowCount = 2;

        v.getLayoutParams().height = (int) (cellW * newRowCount + DimUtil.getPxByDp(activity, 1.0f));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArtistDTO dto = null;
        int vid = parent.getId();
        // Grid tap: a selected item leaves the strip, and an unselected one joins it, after
        // everything is cleared first in single-choice mode. Only then does its flag flip.
        if (vid == R.id.gvMembers) {
            dto = adapterArtistList.getItem(position);

            if (dto.isSelected) {
                adapterSelectedArtist.remove(dto);
            } else {
                if (isSingleChoiceMode) {
                    adapterSelectedArtist.clear();
                    adapterArtistList.setSelectAll(false);
                }
                adapterSelectedArtist.add(dto);

            }
            dto.isSelected = !dto.isSelected;
        } else if (vid == R.id.hlvSelectedArtist) {
            dto = adapterSelectedArtist.getItem(position);
            for (ArtistDTO temp : adapterArtistList.getList()) {
                if (temp == dto)
                    dto.isSelected = false;
            }
            adapterSelectedArtist.remove(dto);
        }

        // The group and etc rules run on the changed item before strip visibility is decided from
        // the final count.
        notifyDataSetChanged(dto);


        if (adapterSelectedArtist.getCount() > 0)
            setVisibleHlvSelectedArtist(View.VISIBLE);
        else if (adapterSelectedArtist.getCount() == 0)
            setVisibleHlvSelectedArtist(View.GONE);

        if (listener != null){
            listener.onItemClick(parent, view, position, id);
        }
    }

    /**
     * A position past the end gives 0 instead of throwing.
     */
    public int getSelectedTagPresetID(int pos) {
        return pos >= arrSelectedArtist.size() ? 0 : arrSelectedArtist.get(pos).tagPresetID;
    }

    /**
     * Selects the first grid item with this tag if it is not already selected, and stops at that
     * first match either way.
     */
    public void selectByTagPresetID(int tagPresetID){
        for (int i = 0; i < adapterArtistList.getCount(); i++) {
            ArtistDTO dto = adapterArtistList.getItem(i);

            if (dto.tagPresetID == tagPresetID){
                if (!dto.isSelected) {
                    if (isSingleChoiceMode) {
                        adapterSelectedArtist.clear();
                        adapterArtistList.setSelectAll(false);
                    }
                    adapterSelectedArtist.add(dto);
                    dto.isSelected = true;
                    notifyDataSetChanged(dto);
                    setVisibleHlvSelectedArtist(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Each adapter is notified only if it had something to clear; strip visibility is left as it
     * is.
     */
    public void clearSelection(){
        if (adapterArtistList.isSelectedSomething()) {
            adapterArtistList.setSelectAll(false);
            adapterArtistList.notifyDataSetChanged();
        }

        if (adapterSelectedArtist.getCount() > 0) {
            adapterSelectedArtist.clear();
            adapterSelectedArtist.notifyDataSetChanged();
        }
    }

    public int getSelectedArtistCount(){
        return arrSelectedArtist.size();
    }

    /**
     * Runs after an item's flag has flipped and rewrites the selection around it; a null dto only
     * refreshes both adapters.
     */
    private void notifyDataSetChanged(ArtistDTO dto) {
        if (dto != null) {
            // Group entry outside single-choice mode: when selected, the strip holds only the
            // group (index 1 with etc, else 0) and every grid item is marked; when unselected, all
            // are cleared.
            if (isSelectGroupCheck(dto) && !isSingleChoiceMode) { //선택된 ArtistDTO가 그룹이면 ? && 모드가 SingleChoiceMode가 아니면

                adapterSelectedArtist.clear();
                if (dto.isSelected) {
                    if (withETC) {
                        adapterSelectedArtist.add(adapterArtistList.getItem(1));
                        adapterArtistList.getItem(0).isSelected = false;
                    }
                    else{
                        adapterSelectedArtist.add(adapterArtistList.getItem(0));
                    }
                    adapterArtistList.setSelectAll(true);
                }
                else {
                    adapterArtistList.setSelectAll(false);
                }
            }
            else if (isGroup){ //현재 페이지가 ARTIST/GROUP이면
                // The etc entry stands alone: selecting it clears every other choice, and
                // unselecting it clears everything.
                if (dto.tagPresetID == 786) {
                    if (dto.isSelected) {
                        adapterArtistList.setSelectAll(false);
                        adapterSelectedArtist.clear();
                        adapterSelectedArtist.add(dto);
                    } else {
                        dto.isSelected = false;
                        adapterSelectedArtist.clear();
                        adapterArtistList.setSelectAll(false);
                    }
                }
                else{
                    // Any other member: if every grid item is now selected, the strip collapses to
                    // the group entry alone. Otherwise etc is dropped, and unselecting also
                    // unselects the group and hands the strip's list to setSelectedDTO.
                    ArtistDTO etcDTO = null;
                    ArtistDTO groupDTO; //그룹(눈알)
                    if (withETC) { //기타랑 같이 나오는 페이지면
                        etcDTO = adapterArtistList.getItem(0);
                        groupDTO = adapterArtistList.getItem(1);
                    } else { //기타 없는 페이지면
                        groupDTO = adapterArtistList.getItem(0);
                    }

                    if (dto.isSelected) {
                        if (adapterArtistList.isSelectedAll()){ //다 눌려있고
                            groupDTO.isSelected = true;
                            adapterSelectedArtist.clear();
                            adapterSelectedArtist.add(groupDTO);
                        }
                        else {
                            if (etcDTO != null) {
                                etcDTO.isSelected = false;
                                adapterSelectedArtist.remove(etcDTO);
                            }
                        }
                    } else {
                        if (etcDTO != null) {
                            etcDTO.isSelected = false;
                            adapterSelectedArtist.remove(etcDTO);
                        }
                        groupDTO.isSelected = false;
                        adapterArtistList.setSelectedDTO(adapterSelectedArtist.getList());
                    }
                }
            }
        }
        adapterArtistList.notifyDataSetChanged();
        adapterSelectedArtist.notifyDataSetChanged();
    }


    /**
     * In group mode, the entry whose artistPersonalID equals the page's artistID counts as the
     * group.
     */
    private boolean isSelectGroupCheck(ArtistDTO dto){
        return isGroup && dto.artistPersonalID == artistID;
    }

    /**
     * Resets the selection and rebuilds it from tag IDs, and each ID selects the first grid item
     * with that tag. When the group's tag appears, everything is selected, only the group goes in
     * the strip, and any later IDs are skipped. The strip is shown only if something matched and
     * MainUserCtrl reports LOGINED. A null array clears the selection and hides the strip.
     */
    public synchronized void setSelectedArtist(int[] arrTagPresetID) {
        adapterSelectedArtist.clear();
        adapterArtistList.setSelectAll(false);

        if (arrTagPresetID != null) {
            for (int i = 0; i < arrTagPresetID.length; i++) {
                int tagPresetID = arrTagPresetID[i];

                if (isGroup && groupArtistDTO != null && tagPresetID == groupArtistDTO.tagPresetID){ //그룹 ID가 있으면 그룹을 선택해버림.
                    adapterArtistList.setSelectAll(true);
                    // The group sits at index 1 when etc is present, otherwise at index 0.
                    adapterSelectedArtist.add(adapterArtistList.getItem(withETC ? 1 : 0));
                    break;
                }

                for (ArtistDTO dto : adapterArtistList.getList()) {
                    if (tagPresetID == dto.tagPresetID) {
                        dto.isSelected = true;
                        adapterSelectedArtist.add(dto);
                        break;
                    }
                }
            }

            if (adapterSelectedArtist.getCount() > 0) {
                if (MainUserCtrl.getInstance().getLoginState() == LoginState.LOGINED) {
                    setVisibleHlvSelectedArtist(View.VISIBLE);
                    adapterSelectedArtist.notifyDataSetChanged();
                }
                else {
                    setVisibleHlvSelectedArtist(View.GONE);
                }
            } else {
                setVisibleHlvSelectedArtist(View.GONE);
            }
            adapterArtistList.notifyDataSetChanged();
        } else {
            setVisibleHlvSelectedArtist(View.GONE);
            adapterArtistList.notifyDataSetChanged();
            adapterSelectedArtist.notifyDataSetChanged();
        }
    }

    /**
     * Each tag is followed by a comma, including the last: tags 5 and 9 give "5,9,". With no
     * selection the result is empty.
     */
    public String getSelectedArtistTagPresetIDList() {
        StringBuilder sb = new StringBuilder();
        if (arrSelectedArtist.size() > 0) {
            for (ArtistDTO dto : arrSelectedArtist) {
                sb.append(dto.tagPresetID).append(",");
            }
        } else {
            sb.append("");
        }
        return sb.toString();
    }

    /**
     * Does nothing when the helper was built without a strip.
     */
    public void setVisibleHlvSelectedArtist(int visible){
        if (hlvSelectedArtist != null){
            hlvSelectedArtist.setVisibility(visible);
        }
    }
}

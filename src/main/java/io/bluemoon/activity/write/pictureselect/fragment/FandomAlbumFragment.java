/*
 * Shows the artist's images in a three-column grid and loads them from the server a page at a time
 * through RequestArrayData, with requestBundle keeping the paging state. The first request runs
 * from onActivityCreated while isReset is set. Later pages start during binding, as the grid nears
 * its end, and each asks for images after the last loaded index. A tap either opens the image
 * list, in home mode (set only by newHomeInstance), or toggles the image in arrSelected, redraws
 * its cell and reports to PictureSelectActivity.
 */
package io.bluemoon.activity.write.pictureselect.fragment;

import android.os.Bundle;
import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.artistlist.ArtistListActivity;
import io.bluemoon.activity.eachStar.Fm_HomeData;
import io.bluemoon.activity.write.pictureselect.PictureSelectActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FragmentBase;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.GlideHelper;

import java.util.ArrayList;

/**
 * The fandom's photo album as a grid, paged by the last image's index. Inside PictureSelectActivity
 * a tap picks the image; as the PHOTO tab of the home data screen a tap opens the image list at
 * that image.
 */
public class FandomAlbumFragment extends FragmentBase {
    private RecyclerView rvAlbum;
    private AlbumAdapter adapter;
    private RequestBundle<ArtistImageDTO> requestBundle;
    /**
     * False for the plain constructor, which PictureSelectActivity uses.
     */
    private boolean isHomeData = false;
    /**
     * The images picked so far, in the order they were picked.
     */
    public ArrayList<ArtistImageDTO> arrSelected = new ArrayList<>();

    public static FandomAlbumFragment newHomeInstance() {
        FandomAlbumFragment fm = new FandomAlbumFragment();
        fm.isHomeData = true;
        return fm;
    }

    public FandomAlbumFragment() {
        super(R.layout.fm_fandom_album);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        rvAlbum = (RecyclerView) rootView.findViewById(R.id.rvAlbum);
        rvAlbum.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new AlbumAdapter();
        rvAlbum.setAdapter(adapter);
        // The bundle links requests to this grid and adapter and carries lastTargetID and whether
        // another request may start.
        requestBundle = new RequestBundle<>(getActivity(), rvAlbum, adapter);
        requestBundle.displayCount = 100;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing isReset first keeps the scroll listener from being added twice and the first
        // page from being requested again.
        if (isReset) {
            isReset = false;
            if (isHomeData) {
                // Throws if the activity holds no Fm_HomeData, as the other home data tabs do.
                rvAlbum.addOnScrollListener(((Fm_HomeData) getRealActivity().getFragment(Fm_HomeData.class)).scrollListener);
                // Pads the grid's top by the data_top_ui_height dimension in home mode only.
                rvAlbum.setPadding(0, (int) getResources().getDimension(R.dimen.data_top_ui_height), 0, 0);
            }
            getData();
        }
    }

    private void getData() {
        // Each request carries requestBundle.lastTargetID, which comes from getLastTargetID for
        // the page before.
        RequestArrayData.get().request(InitUrlHelper.getArtistImgaes(getRealActivity().getArtistID(), 0, requestBundle.lastTargetID),
                requestBundle, new RequestArrayDataListener<ArtistImageDTO>() {
                    @Override
                    public Object OnParseData(ArrayList<ArtistImageDTO> arrTemp, String rawJson) {
                        return ParseHelper.getArtistImgaes(arrTemp, rawJson);
                    }

                    @Override
                    public long getLastTargetID(ArrayList<ArtistImageDTO> arrTemp, int arraySize) {
                        // The last image of a page marks where the next one starts; e.g. a page
                        // ending with image index 61 makes the next request use 61.
                        return arrTemp.get(arraySize - 1).imageIndex;
                    }
                });
    }

    public RecyclerView getRecyclerView() {
        return rvAlbum;
    }

    @Override
    protected FandomBaseActivity getRealActivity() {
        return (FandomBaseActivity) getActivity();
    }

    /**
     * Home mode never changes arrSelected.
     */
    private void onImageClicked(ArtistImageDTO dto) {
        if (isHomeData) {
            Bundle args = new Bundle();
            args.putInt("imageIndex", dto.imageIndex);
            CommonUtil.startActivity(getActivity(), ArtistListActivity.class, args);
        } else {
            // remove returns false when the image was not picked, so one tap toggles it: a picked
            // image is dropped, any other is appended at the end.
            if (!arrSelected.remove(dto))
                arrSelected.add(dto);
            // Only this image's cell rebinds, to show or hide its check mark.
            adapter.notifyItemChanged(dto);
            ((PictureSelectActivity) getActivity()).onAlbumSelectionChanged(this);
        }
    }

    private class AlbumAdapter extends RecyclerArrayAdapter<ArtistImageDTO> {
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.griditem_fandom_album, parent, false)) {
            };
        }

        @Override
        public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position) {
            // Fetches the next page when one of the last nine positions binds and requestBundle
            // allows it; e.g. with 100 items, positions 91 to 99 trigger it.
            if (position > getItemCount() - 10 && requestBundle.isCanGetData())
                getData();
            final ArtistImageDTO dto = getItem(position);
            GlideHelper.display(getActivity(), dto.getUrlThum(), (ImageView) vh.itemView.findViewById(R.id.ivImage));
            // The check mark is read from arrSelected on every bind, so recycled cells show the
            // current state.
            vh.itemView.findViewById(R.id.ivCheck).setVisibility(arrSelected.contains(dto) ? View.VISIBLE : View.GONE);
            // A new listener on each bind captures this position's image, since cells are
            // recycled.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClicked(dto);
                }
            });
        }
    }
}

/*
 * Shared fragment behind the lock-screen image pickers: it shows one type of the current lock
 * theme's images in a grid. In Select mode a tap toggles whether an image is used in the theme; in
 * Delete mode taps mark images, and a confirm bar deletes them. Subclasses set the adapter, column
 * count, request codes and image type, and they implement deleting and adding. On activity
 * creation the grid is reloaded from the theme on a worker thread and filled on the UI thread, and
 * Select-mode taps write back to the theme the same way. The add menu item opens a picture picker,
 * and its result goes to the main factory fragment.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.write.pictureselect.PictureSelectActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.db.dto.LockScreenImgDTO;
import io.bluemoon.db.dto.LockThemeDTO;
import io.bluemoon.utils.ViewUtil;

import java.util.ArrayList;

public abstract class Fm_SelectBase extends FragmentWithAllowBackPressed
	implements View.OnClickListener, AdapterView.OnItemClickListener{

	public Fm_Main fm_main;
	protected int pickerDialogTitle;
	public int columCount;
	public Animation aniSlideIn;
	public int RC_PICK_FROM_FILE_LS;
	public int RC_SELECT_FROM_ARTISTIST;
	public LockScreenImgDTO.LsImgType lsImgType;

	public AdapSelectBase selectAdapter;
	/**
	 * Parallel lists filled by prepareStart: the flag at index i is the stored isSelect of image
	 * i.
	 */
	private ArrayList<LockScreenImgDTO> arrLsImg;
	private ArrayList<Boolean> arrSelectFlag;
	/**
	 * Starts in Select; modeChange flips it and keeps the adapter in step.
	 */
	private LockScreenFactoryActivity.Mode mode = LockScreenFactoryActivity.Mode.Select; 
	private GridView gvLsBGs;
	private LinearLayout llDeleteConfirm;
	private View vDiv;
	private Button butCancel, butDelete;
	public TextView tvEmpty;
	
	protected Fm_SelectBase() {
		super(R.layout.fm_lsf_select);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clears the adapter before prepareStart refills it, so items from an earlier load are not
		// kept next to the reloaded ones.
		selectAdapter.clear();
		selectAdapter.notifyDataSetChanged();
		prepareStart();
		aniSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_in_from_bottom);
		// onActivityResult only forwards results when this lookup gave a non-null fragment.
		fm_main = (Fm_Main) getRealActivity().getFragment(Fm_Main.class);
		setHasOptionsMenu(true);
	}
	
	/**
     * 현재 잠금 테마의 이미지 목록을 불러와 초기화한다.
     */
    protected void prepareStart() {
    	// The lists are cleared here and then filled by the worker thread. They are only created
    	// on the first image, so with no images they stay null or empty.
    	if(arrLsImg!=null)
    		arrLsImg.clear();
    	if(arrSelectFlag!=null)
    		arrSelectFlag.clear();
    	
		new Thread(){
			@Override
			public void run() {
				// Only the BG and Pivot types load images; any other lsImgType leaves the lists
				// empty.
				if(lsImgType == LockScreenImgDTO.LsImgType.BG){
					for(LockThemeDTO.ImageStyle v : LockThemeHelper.getInstance().getCurrLockTheme(getActivity()).bgImages){
						LockScreenImgDTO dto = new LockScreenImgDTO();
						dto.setLsImgType(LockScreenImgDTO.LsImgType.BG);
						dto.setFilename(v.filename);						
						if(arrLsImg==null)
							arrLsImg = new ArrayList<LockScreenImgDTO>();
						arrLsImg.add(dto);
						
						if(arrSelectFlag==null)
							arrSelectFlag = new ArrayList<Boolean>();
						arrSelectFlag.add(v.isSelect);
					}
				} else if(lsImgType == LockScreenImgDTO.LsImgType.Pivot){
					for(LockThemeDTO.ImageStyle v : LockThemeHelper.getInstance().getCurrLockTheme(getActivity()).buttonImages){
						LockScreenImgDTO dto = new LockScreenImgDTO();
						dto.setLsImgType(LockScreenImgDTO.LsImgType.Pivot);
						dto.setFilename(v.filename);						
						if(arrLsImg==null)
							arrLsImg = new ArrayList<LockScreenImgDTO>();
						arrLsImg.add(dto);
						
						if(arrSelectFlag==null)
							arrSelectFlag = new ArrayList<Boolean>();
						arrSelectFlag.add(v.isSelect);
					}
				}
				FandomHandler.with(Fm_SelectBase.this).post(new Runnable(){
					@Override
					public void run() {
						// With no images the adapter stays as it was cleared in onActivityCreated,
						// and tvEmpty keeps its current visibility.
						if(arrLsImg!=null && arrLsImg.size()>0){
							tvEmpty.setVisibility(View.GONE);
							selectAdapter.clear();
							selectAdapter.addAll(arrLsImg, arrSelectFlag);
							selectAdapter.notifyDataSetChanged();
						}						
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.butBack){
			getActivity().onBackPressed();
		} else if(id==R.id.butCancel){
			modeChange();
		} else if(id==R.id.butDelete){
			deleteFiles();
		}
	}
		
	protected abstract void deleteFiles();
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.lockscreen_factory, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.mRemoveLsImg){
			modeChange();
		} else if(id == R.id.mAddLsImg){
			// Leaving Delete mode first hides the confirm bar before the picker opens.
			if(mode == LockScreenFactoryActivity.Mode.Delete) 
				modeChange();
			if(getActivity()!=null){
				Intent intent = new Intent(getActivity(), PictureSelectActivity.class);
				intent.putExtra("artistID", getRealActivity().getArtistID());
				intent.putExtra("FandomInfoBaseDTO", getRealActivity().getFandomInfoBaseDTO());
				intent.putExtra("multiSelect", false);
				// The result comes back through onActivityResult with this subclass's request
				// code, which differs between the background and button pickers.
				startActivityForResult(intent, RC_PICK_FROM_FILE_LS);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	public abstract void addImgToList(Context context, Uri imageUri);

	
	@Override
	public void initViews(LayoutInflater inflater, View v) {
		gvLsBGs = (GridView) v.findViewById(R.id.gvLsBGs);
		gvLsBGs.setSelector(new StateListDrawable());
		// columCount and selectAdapter must already be set by the subclass when this runs.
		gvLsBGs.setNumColumns(columCount);
		gvLsBGs.setAdapter(selectAdapter);
		gvLsBGs.setOnItemClickListener(this);
		
		tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
		llDeleteConfirm = (LinearLayout) v.findViewById(R.id.llDeleteConfirm);
		butCancel = (Button) v.findViewById(R.id.butCancel);
		butDelete = (Button) v.findViewById(R.id.butDelete);
		
		butCancel.setOnClickListener(this);
		butDelete.setOnClickListener(this);
		
		vDiv = v.findViewById(R.id.vDiv);
	}
	

	protected void modeChange() {
		switch (mode) {
		case Select:
			mode = LockScreenFactoryActivity.Mode.Delete;
			llDeleteConfirm.setVisibility(View.VISIBLE);
			vDiv.setVisibility(View.VISIBLE);
			
			// The slide-in animation plays only when the activity is present and onActivityCreated
			// has loaded the animation.
			if(getRealActivity()!=null){
				if(aniSlideIn!=null)
					llDeleteConfirm.startAnimation(aniSlideIn);
			}
			break;
		case Delete:
			mode = LockScreenFactoryActivity.Mode.Select;
			vDiv.setVisibility(View.GONE);
			llDeleteConfirm.setVisibility(View.GONE);
			break;
		}

		// Runs after either branch, so the adapter always gets the current mode and redraws its
		// items.
		selectAdapter.setMode(mode);
		selectAdapter.notifyDataSetChanged();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int rawPosition, long id) {
		final LockScreenImgDTO dto = selectAdapter.getItem(rawPosition);
		final boolean flag = selectAdapter.getFlag(rawPosition);
		// The adapter flag toggles in both modes; redrawRow then refreshes the cell that shows
		// this item.
		selectAdapter.setFlag(rawPosition, !flag);
		
		ViewUtil.redrawRow(gvLsBGs, dto);
		
		// The toggle is stored only in Select mode. The worker finds the theme image with the same
		// filename, sets isSelect to the new value and saves the theme. A null theme or no match
		// changes nothing.
		if(mode==LockScreenFactoryActivity.Mode.Select){
			new Thread(){
				@Override
				public void run() {
					LockThemeDTO data = LockThemeHelper.getInstance().getCurrLockTheme(getActivity());
					if(data != null){
						for(LockThemeDTO.ImageStyle v : data.getImages(lsImgType)){
							if(v.filename.equals(dto.getFilename())){
								v.isSelect = !flag;
								LockThemeHelper.getInstance().updateLockTheme();
								break;
							}
						}
					}			
				}
			}.start();
		}
	}
	
	@Override
	protected FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity) getActivity();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the main factory fragment when one was found in onActivityCreated.
		if(fm_main != null)
			fm_main.onActivityResult(requestCode, resultCode, data);
	}
}

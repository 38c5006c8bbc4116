/*
 * Runs the same flow as the background picker, but for the lock theme's button images, shown in
 * three columns with their own adapter and request codes. deleteFiles works on a worker thread and
 * removes each flagged image from the database, from the theme's buttonImages list and from the
 * pivot cache folder. It then updates the grid on the UI thread, and addImgToList saves a picked
 * image through saveImg_Pivot and appends it.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomHandler;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.LockScreenImgDTO;
import io.bluemoon.db.dto.LockThemeDTO;
import io.bluemoon.externalsource.FileCache;
import io.bluemoon.utils.DialogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 선택된 이미지를 리스트업해서 보여주는 클래스
 */
public class Fm_SelectPivot extends Fm_SelectBase {

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.lockScreenFactory_Pivot);
	}


	@Override
	protected void initValuesBeforeInitviews() {
		pickerDialogTitle = R.string.lockScreenFactory_Pivot;
		// Unlike the background adapter, this one is built without a cache folder.
		selectAdapter = new AdapSelectPivot(getActivity());
		columCount = 3;
		RC_PICK_FROM_FILE_LS = 111;
		RC_SELECT_FROM_ARTISTIST = 113;
		lsImgType = LockScreenImgDTO.LsImgType.Pivot;
	}
	
	@Override
	protected void deleteFiles() {
		DialogUtil.getInstance().showProgressDialog(getActivity(), R.string.committing);
		new Thread(){
			@Override
			public void run() {
				try {
					// Positions are gathered first and turned into DTOs before any removal, so
					// indices from arrDeleteFlag still point at the right adapter items.
					ArrayList<Boolean> arr = selectAdapter.arrDeleteFlag;
					ArrayList<Integer> arrPositions = new ArrayList<Integer>();
					for(int i=0; i<arr.size(); i++){
						if(arr.get(i)==true)
							arrPositions.add(i);
					}
					
					final ArrayList<LockScreenImgDTO> arrDelDTOs = new ArrayList<LockScreenImgDTO>();
					for(int i:arrPositions)
						arrDelDTOs.add(selectAdapter.getItem(i));
					
					LockThemeDTO currDto = LockThemeHelper.getInstance().getCurrLockTheme(getRealActivity());
					for(LockScreenImgDTO lockScreenImgDTO : arrDelDTOs){
						String fName = lockScreenImgDTO.getFilename();
						// DB에서 삭제
						DBHandler.getInstance().deleteLockScreenImage(lockScreenImgDTO);
						// 잠금 화면 설정에서도 삭제
						for(LockThemeDTO.ImageStyle v : currDto.buttonImages){
							if(v.filename.equals(lockScreenImgDTO.getFilename())){
								// The break right after remove stops the for-each over
								// buttonImages once the list has changed; only the first entry
								// with a matching filename is removed.
								currDto.buttonImages.remove(v);
								break;
							}
						}
						// 로컬 저장소에서도 삭제
						File ori = FileCache.getInstance(getActivity()).getFile(FileCache.CacheFolder.LockScreenPivot, fName);
						if(ori.exists()) ori.delete();
					}
					LockThemeHelper.getInstance().updateLockTheme();

					FandomHandler.with(Fm_SelectPivot.this).post(new Runnable(){
						@Override
						public void run() {
							selectAdapter.removeAll(arrDelDTOs);
							modeChange();
							if(selectAdapter.size()==0)
								tvEmpty.setVisibility(View.VISIBLE);
						}
					});
				} finally {
					// Dismissal is posted from finally so it runs even when deletion throws, and
					// it runs after the grid update when both are posted.
					FandomHandler.with(Fm_SelectPivot.this).post(new Runnable(){
						@Override
						public void run() {
							DialogUtil.getInstance().dismissProgressDialog();
						}						
					});
				}
			}
		}.start();
	}

	@Override
	public void addImgToList(Context context, Uri imageUri) {
		LockScreenHelper.saveImg_Pivot(context, imageUri, FandomHandler.with(this), new LockScreenHelper.SaveImgListener() {
			
			@Override
			public void OnSuccess(LockScreenImgDTO dto) {
				// Gets the saved DTO; the empty label is hidden once the grid has an item.
				selectAdapter.add(dto);
				selectAdapter.notifyDataSetChanged();
				if(tvEmpty.isShown())
					tvEmpty.setVisibility(View.GONE);
				DialogUtil.getInstance().dismissProgressDialog();
			}
		});
	}
}

/*
 * Lists the current lock theme's background images in a two-column grid, using the base fragment's
 * select and delete flow with background settings. initValuesBeforeInitviews supplies the adapter,
 * column count, request codes and image type that the base reads. deleteFiles works on a worker
 * thread and removes each flagged image from the database, from the theme's background list and
 * from both the full-size and thumbnail cache folders. It then updates the grid on the UI thread,
 * and addImgToList saves a picked image and appends it.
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
public class Fm_SelectBG extends Fm_SelectBase {

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.lockScreenFactory_BG);
	}
	
	@Override
	protected void initValuesBeforeInitviews() {
		pickerDialogTitle = R.string.lockScreenFactory_BG;
		// The adapter is given the background cache folder; the base uses selectAdapter and
		// columCount when it builds the grid.
		selectAdapter = new AdapSelectBG(getActivity(), FileCache.CacheFolder.LockScreenBG);
		columCount = 2;
		RC_PICK_FROM_FILE_LS = 101;
		RC_SELECT_FROM_ARTISTIST = 103;
		lsImgType = LockScreenImgDTO.LsImgType.BG;
	}
	
	@Override
	protected void deleteFiles() {
		DialogUtil.getInstance().showProgressDialog(getActivity(), R.string.committing);
		new Thread(){
			@Override
			public void run() {
				try {
					// arrDeleteFlag is indexed like the adapter items, so flags [false, true,
					// true] give positions [1, 2] and the DTOs at items 1 and 2. All DTOs are
					// collected before anything is removed, so the indices still match.
					ArrayList<Boolean> arr = selectAdapter.arrDeleteFlag;
					ArrayList<Integer> arrPositions = new ArrayList<Integer>();
					for(int i=0; i<arr.size(); i++){
						if(arr.get(i))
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
						for(LockThemeDTO.ImageStyle v : currDto.bgImages){
							// Only the first theme entry with that filename is removed, and the
							// break stops the for-each right after the removal so it does not go
							// on over the changed list.
							if(v.filename.equals(lockScreenImgDTO.getFilename())){
								currDto.bgImages.remove(v);
								break;
							}
						}
						// 로컬 저장소에서도 삭제
						File ori = FileCache.getInstance(getActivity()).getFile(FileCache.CacheFolder.LockScreenBG, fName);
						// Each image has a thumbnail under the same filename in a separate folder,
						// so both copies are deleted.
						File thum = FileCache.getInstance(getActivity()).getFile(FileCache.CacheFolder.LockScreenBG_Thum, fName);
						if(ori.exists()) ori.delete();
						if(thum.exists()) thum.delete();
					}
					LockThemeHelper.getInstance().updateLockTheme();

					// The adapter's backing list is changed on the UI thread, together with the
					// redraw.
					FandomHandler.with(Fm_SelectBG.this).post(new Runnable(){
						@Override
						public void run() {
							selectAdapter.removeAll(arrDelDTOs);
							modeChange();
							if(selectAdapter.size()==0)
								tvEmpty.setVisibility(View.VISIBLE);
						}
					});
				} finally {
					// Posted from finally so the progress dialog is dismissed even if a step above
					// throws; it is posted after the grid update.
					FandomHandler.with(Fm_SelectBG.this).post(new Runnable(){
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
		LockScreenHelper.saveImg_BG(context, imageUri, FandomHandler.with(this), new LockScreenHelper.SaveImgListener() {
			
			@Override
			public void OnSuccess(LockScreenImgDTO dto) {
				selectAdapter.add(dto);
				selectAdapter.notifyDataSetChanged();
				// Hides the empty label once the grid holds at least one image.
				if(tvEmpty.isShown())
					tvEmpty.setVisibility(View.GONE);
				DialogUtil.getInstance().dismissProgressDialog();
			}
		});
	}

}

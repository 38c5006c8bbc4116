/*
 * Keeps a chat list ordered by ascending communicateID and draws each entry as a chat bubble.
 * Batches arrive through mergeAll, which appends them to the inherited arrBody list or splices
 * them in, skipping IDs already present. Single messages go through merge, which only appends
 * newer ones. getItem and getItemId guard positions past the end of arrBody. The nested
 * VH_ChatBubble reads the static new-message line position, the deny list and the current user to
 * pick the bubble style and send-state controls, and passes retry, cancel and profile clicks back
 * to the CommunicateActivity.
 */
package io.bluemoon.activity.communicate;

import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.CommunicateDTO;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.GlideHelper;

import java.util.ArrayList;

public class CommunicateAdapter extends RecyclerArrayAdapter<CommunicateDTO>
{
    /**
     * Static, so every adapter instance shares it. The default -1 matches no position, so no
     * new-message line shows until setNewLinePosition is called; show also ignores position 0.
     */
    private static int newLinePosition = -1;
	/**
	 * Static, so the value outlives any one adapter; here only its getter and setter read or write
	 * it.
	 */
	private static long lastReadTime = 0;

    private CommunicateActivity activity;

    public CommunicateAdapter(CommunicateActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns how many DTOs were added to arrBody, not counting duplicates. It expects arr in
     * ascending communicateID order, since arr.get(0) is taken as the batch's oldest entry.
     * Example: arrBody [1,3,5] merged with arr [2,3,6] becomes [1,2,3,5,6] and the method returns
     * 2.
     */
    public int mergeAll(ArrayList<CommunicateDTO> arr){

        if(arr == null || arr.size() <= 0){
            return 0;
        }

        int mergeCount = 0;
        // Fast path: the whole batch is newer than everything held, so it is appended in one step.
        if(arrBody.size() == 0 || (arrBody.get(arrBody.size()-1).communicateID < arr.get(0).communicateID)){
            arrBody.addAll(arr);
            return arr.size();
        }

        // Walks back from the newest entry to the last one whose ID is not above the batch's
        // oldest ID, so splicing starts there instead of at index 0. In the example above, i stops
        // at 0, the entry with ID 1.
        int i = arrBody.size()-1;
        long oldestID = arr.get(0).communicateID;
        while (i >= 0) {
            if(arrBody.get(i).communicateID > oldestID){
                i--;
            }else{
                break;
            }
        }

        // Every held ID is larger than the batch's oldest ID, so the scan ran off the front; start
        // at the first element.
        if (i < 0) {
            i = 0;
        }

        // Each dto is compared with the entry at i. An equal ID is a duplicate and only advances
        // i. A smaller ID is inserted before it. A larger ID first advances i past smaller entries,
        // or is appended if none remain.
        for (CommunicateDTO dto : arr) {
            // Once i is past the end, the dto is appended and i advances with the list. Every
            // later dto of the batch therefore takes this branch too.
            if(i > arrBody.size()-1){
                while (i < arrBody.size() - 1) {
                    i++;
                    if(dto.communicateID < arrBody.get(i).communicateID){
                        arrBody.add(i, dto);
                        mergeCount++;
                        break;
                    }
                }
                if(i >= arrBody.size() - 1){
                    arrBody.add(dto);
                    mergeCount++;
                    i++;
                }

            }else{
                // i is never below 0 here, so arrBody.get(i) stays inside the list.
                while (i < arrBody.size() && arrBody.get(i).communicateID < dto.communicateID) {
                    i++;
                }
                // The walk reached the end, so this dto is newer than every held entry.
                if(i > arrBody.size()-1){
                    arrBody.add(dto);
                    mergeCount++;
                    i++;
                }else if(dto.communicateID == arrBody.get(i).communicateID){
                    i++;
                }else if(dto.communicateID < arrBody.get(i).communicateID){
                    arrBody.add(i, dto);
                    mergeCount++;
                    i++;
                }
            }
        }

        return mergeCount;
    }

	/**
	 * Appends only a dto newer than the last held one; an older or equal ID is dropped without
	 * being placed, so out-of-order single messages need mergeAll.
	 */
	public void merge(CommunicateDTO dto)
	{
		if(arrBody.size() == 0 || (arrBody.get(arrBody.size()-1).communicateID < dto.communicateID))
		{
			arrBody.add(dto);
		}
	}
	
	/**
	 * Linear scan over arrBody; returns the first entry with the ID, or null when none matches.
	 */
	public CommunicateDTO getItemByCommunicateID(long communicateID)
	{
		CommunicateDTO dto = null;
		for(int i =0; i < arrBody.size(); i++)
		{
			dto = arrBody.get(i);
			if(dto.communicateID == communicateID)
				return dto;
		}
		return null;
	}

	

	@Override
	public CommunicateDTO getItem(int position) 
	{
		// A position beyond arrBody yields a fresh empty CommunicateDTO instead of reaching
		// super.getItem, so a stale position binds a blank bubble.
		if(arrBody.size() <= position)
			return new CommunicateDTO();
		
		return super.getItem(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
	{
        return VH_ChatBubble.create(activity, parent);
	}

	@Override
	public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position)
	{
        VH_ChatBubble vhChatBubble = ((VH_ChatBubble)vh);
        vhChatBubble.show(getItem(position), position);
	}

	@Override
	public long getItemId(int position)
	{
		// Past the end the ID is 0; otherwise the communicateID serves as the item ID.
		if(arrBody.size() <= position)
		{
			return 0;
		}
		
		return super.getItem(position).communicateID;
	}

    public static int getNewLinePosition() {
        return newLinePosition;
    }

    public static void setNewLinePosition(int newLinePosition) {
        CommunicateAdapter.newLinePosition = newLinePosition;
    }
    public static long getLastReadTime() {
		return lastReadTime;
	}
	public static void setLastReadTime(long lastReadTime) {
		CommunicateAdapter.lastReadTime = lastReadTime;
	}

    public static class VH_ChatBubble extends RecyclerView.ViewHolder{

        View vRoot;

        ImageView ivUser;
        TextView tvUser;

        TextView tvContent;
        TextView tvSendTime;

        LinearLayout vRetryGroup;
        Button butRetry;
        Button butCancel;
        ProgressBar pbSending;

        View flNewMessageLineDesc;

        CommunicateActivity activity;

        public VH_ChatBubble(CommunicateActivity activity, View view) {
            super(view);
            this.activity = activity;
            vRoot          = view.findViewById(R.id.vRoot);
            ivUser          = (ImageView) view.findViewById(R.id.ivUser);
            tvUser          = (TextView) view.findViewById(R.id.tvUser);
            tvContent       = (TextView) view.findViewById(R.id.tvContent);
            setContentMaxWidth(tvContent);
            tvSendTime      = (TextView) view.findViewById(R.id.tvSendTime);
            vRetryGroup     = (LinearLayout) view.findViewById(R.id.vRetryGroup);
            butRetry        = (Button) view.findViewById(R.id.butRetry);
            butCancel       = (Button) view.findViewById(R.id.butCancel);
            pbSending       = (ProgressBar) view.findViewById(R.id.pbSending);
            flNewMessageLineDesc    = view.findViewById(R.id.flNewMessageLineDesc);

            // Creating any holder clears the activity's static VIEW_CHANGER flag.
            CommunicateActivity.VIEW_CHANGER = false;
        }

        public static VH_ChatBubble create(CommunicateActivity activity, ViewGroup parent)
        {
            // Inflates with attachToRoot false so the RecyclerView adds the row itself.
            return new VH_ChatBubble(activity, LayoutInflater.from(activity).inflate(R.layout.listitem_newline, parent, false));
        }
        /**
         * 동적으로 일단 채팅창의 너비를 설정
         * @param tvContent
         */
        private void setContentMaxWidth(TextView tvContent)
        {
            // The bubble may take the screen width less 125 dp. For example, a width of 1080 px
            // and 375 px for the margin leave 705 px.
            int sw = DimUtil.getScreenWidth(activity);
            int space = (int)DimUtil.getPxByDp(activity, 125);
            tvContent.setMaxWidth(sw - space);
        }

        private void show(final CommunicateDTO dto, int position)
        {
            // The line shows only on the row whose position equals the static newLinePosition, and
            // never on row 0.
            boolean hasNewLine = (position == CommunicateAdapter.getNewLinePosition() && CommunicateAdapter.getNewLinePosition() != 0);
            if (hasNewLine) {
                flNewMessageLineDesc.setVisibility(View.VISIBLE);
            } else {
                flNewMessageLineDesc.setVisibility(View.GONE);
            }

			// A denied sender's row is still bound but its root is hidden, and nothing else in the
			// bubble is updated.
			if (DBHandler.getInstance().isDenyUser(dto.senderDBID)) {
				vRoot.setVisibility(View.GONE);
			} else {
                vRoot.setVisibility(View.VISIBLE);

                if (dto.senderDBID == MainUserCtrl.getInstance().userInfo.userIndex) // 내가 보낸 것일 경우
                {
					// Sender IDs below 90 get the operator bubble, both here and for other senders
					// below.
					if (dto.senderDBID < 90) //날 수 없겠지만 혹시나 '운영자', '시스템' 등은 이 타입.
						tvContent.setBackgroundResource(R.drawable.communite_bubble_operator);
					else
						tvContent.setBackgroundResource(R.drawable.communite_bubble_my);
					// Every branch sets the visibility of the send time, progress bar and retry
					// group, so a recycled holder keeps nothing from its previous row. The cancel
					// and retry listeners are set only here, while the group is visible.
					if (dto.status == CommunicateDTO.FAIL) {

						tvSendTime.setVisibility(View.GONE);
						pbSending.setVisibility(View.GONE);
						vRetryGroup.setVisibility(View.VISIBLE);
						butCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								activity.Cancel(dto);
							}
						});
						butRetry.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								activity.Retry(dto);
							}
						});
					} else {
						// IDs within 100000 of Long.MAX_VALUE show the sending progress bar in
						// place of the send time.
						if (dto.communicateID < Long.MAX_VALUE - 100000) {
							tvSendTime.setVisibility(View.VISIBLE);
							pbSending.setVisibility(View.GONE);
							vRetryGroup.setVisibility(View.GONE);
						} else {
							tvSendTime.setVisibility(View.GONE);
							pbSending.setVisibility(View.VISIBLE);
							vRetryGroup.setVisibility(View.GONE);
						}
					}
				} else {
					if (dto.senderDBID < 90) //시스템(운영자)
						tvContent.setBackgroundResource(R.drawable.communite_bubble_operator);
					else
						tvContent.setBackgroundResource(R.drawable.communite_bubble_others);
					tvSendTime.setVisibility(View.VISIBLE);
					pbSending.setVisibility(View.GONE);
					vRetryGroup.setVisibility(View.GONE);
                }
				tvUser.setText(dto.senderName);

                GlideHelper.displayProfile_M(activity, dto.senderImgUrl, ivUser);

                // The listener captures this row's dto, and each rebind replaces it.
                ivUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showUserMenu(dto);
                    }
                });

				tvContent.setText(dto.content);
				tvSendTime.setText(DateUtil.calculateRegTimeExceptLongTimeAgo(dto.sendTime, activity));
			}
        }

    }




}

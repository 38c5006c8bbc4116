/*
 * Screen for adding a voice clip to the collection. startActivity passes the artist ID,
 * setThrowArgument builds voiceDTO from it and from the logged-in user, and onCreate sets up
 * artist selection and the views. The user picks an audio file through FileUploader, selects at
 * least one artist so that the text field appears, and types content, which enables the confirm
 * button. Confirm sends an insert request, reads back an integer ID and then sends a categorize
 * request with the selected tag presets. On success the activity finishes, and when fromMessage is
 * set it first returns the resulting voiceDTO as its result. voiceDTO is shared and changed by
 * every callback along this path.
 */
package io.bluemoon.activity.voiceCollection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.meetme.android.horizontallistview.HorizontalListView;

import io.bluemoon.activity.artistlist.categorization.Adapter_Gv_ArtistList;
import io.bluemoon.activity.write.AddMessageActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.db.dto.VoiceCollectionDTO;
import io.bluemoon.fileuploader.FileUploader;
import io.bluemoon.fileuploader.FileUploaderListener;
import io.bluemoon.helper.ArtistSelectHelper;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class VoiceCollectionUploadActivity extends FandomBaseActivity {
    /**
     * Set in onCreate to true when the database reports more than one artist for
     * voiceDTO.artistID. ArtistSelectHelper receives it.
     */
    private boolean isGroup = false;//그룹 유무
    private VoiceCollectionDTO voiceDTO;//보이스 DTO
    private ArtistSelectHelper artistSelectHelper;
    /**
     * Read from the "ReceiveMessageVoice" argument. When true, the finished voiceDTO goes back to
     * the caller through setResult instead of the screen only closing.
     */
    private boolean fromMessage = false;

    //views
    private RelativeLayout butChooseVoice;//보이스 추가 root
    private ImageView ivChooseVoice;//보이스추가 이미지
    private TextView tvVoice;//보이스추가 텍스트
    private TextView tvExistContent;
    private RelativeLayout rlArtistChoiceLine;
    private EditText etVoiceContent;
    private Button butVoiceConfirm;

    //----------------------------------------------------------
    //cons
    public VoiceCollectionUploadActivity() {
        // Hands the layout resource to the base activity. The second argument is passed on as it
        // stands.
        super(R.layout.activity_voice_collection_upload, 0);
    }

    //----------------------------------------------------------
    //override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.voiceUpload);

        // Reads voiceDTO, which setThrowArgument creates. That call must have run first, or this
        // line throws a NullPointerException. An artistID of 0 skips the database lookup and
        // leaves isGroup false.
        if (voiceDTO.artistID != 0) {
            isGroup = DBHandler.getInstance().getArtistCount(voiceDTO.artistID) > 1;
        }

        artistSelectHelper = new ArtistSelectHelper(this, isGroup, getArtistID(),
                (GridView) findViewById(R.id.gvMembers),
                (HorizontalListView) findViewById(R.id.hlvSelectedArtist), true);
        // Selecting artists shows the text field and the artist line. Clearing the last selection
        // hides both again, so content can only be typed while at least one artist is chosen.
        artistSelectHelper.setListener(new ArtistSelectHelper.OnArtistSelectHelperListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (artistSelectHelper.getSelectedArtistCount() > 0) {
                    etVoiceContent.setVisibility(View.VISIBLE);
                    rlArtistChoiceLine.setVisibility(View.VISIBLE);
                } else {
                    rlArtistChoiceLine.setVisibility(View.GONE);
                    etVoiceContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadedArtistList(Adapter_Gv_ArtistList adapterArtistList, ArrayList<ArtistDTO> arrArtistList) {

            }
        });

        // Runs after the helper exists, because the upload callbacks set up in initViews use
        // artistSelectHelper.gvMembers.
        initViews();
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);

        // Builds a new DTO each time arguments arrive. Bundle.getInt returns 0 and getBoolean
        // returns false for a missing key, so a launch through startActivity below always has
        // fromMessage false.
        voiceDTO = new VoiceCollectionDTO();
        voiceDTO.userID = MainUserCtrl.getInstance().userInfo.userIndex;
        voiceDTO.artistID = args.getInt("artistID");
        fromMessage = args.getBoolean("ReceiveMessageVoice");
    }

    //----------------------------------------------------------
    //method
    void initViews() {
        //-------------------------------------------
        //voice
        butChooseVoice = (RelativeLayout) findViewById(R.id.butChooseVoice);
        ivChooseVoice = (ImageView) findViewById(R.id.ivChooseVoice);
        tvVoice = (TextView) findViewById(R.id.tvVoice);

        //-------------------------------------------
        tvExistContent = (TextView) findViewById(R.id.tvExistContent);

        //-------------------------------------------
        //artist choice
        rlArtistChoiceLine = (RelativeLayout) findViewById(R.id.rlArtistChoiceLine);

        //-------------------------------------------
        //title
        etVoiceContent = (EditText) findViewById(R.id.etVoiceContent);

        //-------------------------------------------
        //buttons
        butVoiceConfirm = (Button) findViewById(R.id.butVoiceConfirm);

        // The confirm button starts disabled and the text field hidden, so nothing can be
        // submitted until an artist is chosen and text is typed.
        etVoiceContent.setVisibility(View.GONE);
        butVoiceConfirm.setEnabled(false);

        etVoiceContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Enabling follows the current length. Typing "a" enables the button, and deleting
                // back to empty disables it again.
                if (s != null) {
                    if (s.length() != 0)
                        butVoiceConfirm.setEnabled(true);
                    else
                        butVoiceConfirm.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //버튼에 리스너 설정
        butChooseVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starts the upload for the current artist as a VoiceFile. Each callback below
                // changes this screen's views and voiceDTO from the upload outcome.
                FileUploader.get().uploadVoiceFile(VoiceCollectionUploadActivity.this, voiceDTO.artistID, FileUploader.UploadImgType.VoiceFile, new FileUploaderListener() {

                    @Override
                    public void OnFormatError(Integer content) {
                        super.OnFormatError(content);
                        // The callback passes a string resource ID, which is turned into text here
                        // and shown in tvExistContent.
                        tvExistContent.setVisibility(View.VISIBLE);
                        tvExistContent.setText(getString(content));
                    }

                    @Override
                    public void OnCompleted(ImageInfoDTO imageInfoDTO) {
                        // Marks the file as chosen, shows the member grid for selecting artists,
                        // and stores the uploaded URL plus a hash of it in voiceDTO.
                        ivChooseVoice.setImageResource(R.drawable.icon_check_mark);
                        artistSelectHelper.gvMembers.setVisibility(View.VISIBLE);
                        tvVoice.setVisibility(View.GONE);
                        tvExistContent.setVisibility(View.GONE);

                        voiceDTO.hashCode = StringUtil.generateHash(imageInfoDTO.url);
                        voiceDTO.audioLink = imageInfoDTO.url;
                    }

                    @Override
                    public void OnCompleted(ImageInfoDTO[] imageInfos) {
                        if(imageInfos!=null){
                            // Only the first entry of the array is used. It goes through the same
                            // path as a single upload.
                            OnCompleted(imageInfos[0]);

                        }
                    }

                    @Override
                    public void OnNotConfirm(int imageIndex, String content, String savePath) {
                        // Does the same as OnCompleted but uses the local savePath for both the
                        // hash and audioLink.
                        ivChooseVoice.setImageResource(R.drawable.icon_check_mark);
                        artistSelectHelper.gvMembers.setVisibility(View.VISIBLE);
                        tvVoice.setVisibility(View.GONE);
                        tvExistContent.setVisibility(View.GONE);

                        voiceDTO.hashCode = StringUtil.generateHash(savePath);
                        voiceDTO.audioLink = savePath;
                    }

                    @Override
                    public void OnConfirm(JSONObject dto, int imageIndex, String content, String savePath) {
                        super.OnConfirm(dto, imageIndex, content, savePath);
                        // When the screen came from a message, the JSON from the server becomes
                        // the new voiceDTO and is returned at once, skipping artist selection and
                        // the insert request. Otherwise only the content is kept and shown through
                        // the savedTo string.
                        if (fromMessage) {
                            voiceDTO = ParseHelper.getVoiceItem(dto.toString());

                            Intent intent = new Intent(VoiceCollectionUploadActivity.this, AddMessageActivity.class);
                            intent.putExtra(VoiceCollectionDTO.CLASS_NAME, voiceDTO);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            voiceDTO.content = content;

                            tvExistContent.setVisibility(View.VISIBLE);
                            tvExistContent.setText(getString(R.string.savedTo, content));
                        }
                    }

                    @Override
                    public void OnFailed() {
                        super.OnFailed();
                    }
                });
            }
        });


        butVoiceConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DB 등록

                //이미 등록되어있는 음성인지 체크 한다.
                //1)로그인 사용자 정보
                if (voiceDTO.voiceCollectionID == 0) {
                    // Reached only while voiceDTO has no collection ID, that is, before an insert
                    // has given it one; with a nonzero ID the click does nothing. The user ID is
                    // read again here at submit time.
                    voiceDTO.userID = MainUserCtrl.getInstance().userInfo.userIndex;

                    //2)보이스 정보들
                    voiceDTO.content = etVoiceContent.getText().toString();

                    // 선택한 첫 태그 프리셋에 따라 대기 상태를 정한다
                    if (artistSelectHelper.getSelectedTagPresetID(0) == 786) {
                        // Only the first selected tag preset is checked. For example, a first
                        // preset of 786 gives ePending 1, and any other value gives 2. The list
                        // adapter marks items with ePending 2 as new.
                        voiceDTO.ePending = 1;
                    } else {
                        voiceDTO.ePending = 2;
                    }

                    // The insert URL is built from the voiceDTO fields filled in just above, so
                    // those assignments must come before this line.
                    String url = InitUrlHelper.insertVoiceCollectionItem(voiceDTO);
                    RequestData.get().request(url, new RequestDataListener() {
                        @Override
                        public void OnDownloadComplete(String result, String rawJson) {
                            // The insert response must be a plain integer ID. Any other text shows
                            // the failure toast.
                            int voiceID;
                            try {
                                // A reply of "123" gives voiceID 123 and moves on to categorizing.
                                // A reply that does not parse as an int stops here after the
                                // toast.
                                voiceID = Integer.parseInt(result);
                            } catch (NumberFormatException e) {
                                DialogUtil.getInstance().showToast(getApplicationContext(), R.string.inputFail);
                                return;
                            }
                            // No follow-up work is passed, so afterwork is null.
                            sendRequest_categorizeArtistAndVoiceGetItem(voiceID, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Voice Collection 등록 후 voiceID로 연관되어있는 보이스 콜렉션 아이템을 가져오는 요청 입니다.
     */
    private void sendRequest_categorizeArtistAndVoiceGetItem(final int voiceID, final Runnable afterwork) {
        // Sends the tag presets of every selected artist together with the new ID, the artist and
        // the fromMessage flag, so the server can link the voice to the chosen artists.
        String strTagList = artistSelectHelper.getSelectedArtistTagPresetIDList();
        String url = InitUrlHelper.categorizeArtistAndVoiceGetItem(voiceID, strTagList, voiceDTO.artistID, fromMessage);
        RequestData.get().request(url, new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                if (RequestDataHelper.isSuccess(result)) {
                    if (fromMessage) {
                        voiceDTO = ParseHelper.getVoiceItem(rawJson);
                        // If the parsed item has no collection ID, the ID from the insert step is
                        // filled in so the caller gets a usable value.
                        if (voiceDTO.voiceCollectionID == 0) {
                            voiceDTO.voiceCollectionID = voiceID;
                        }
                        Intent intent = new Intent(VoiceCollectionUploadActivity.this, AddMessageActivity.class);
                        intent.putExtra(VoiceCollectionDTO.CLASS_NAME, voiceDTO);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    // Success always shows the pending toast and finishes. The result intent is
                    // set only in the fromMessage branch above.
                    DialogUtil.getInstance().showToast(VoiceCollectionUploadActivity.this, R.string.voiceUploadPending);
                    finish();
                } else {
                    // On failure only a toast is shown and the activity stays open.
                    DialogUtil.getInstance().showToast(getApplicationContext(), R.string.inputFail);
                }
            }

            @Override
            public void OnThreadStart() {

            }

            @Override
            public void OnThreadEnd() {

            }
        });
    }

    /**
     ********************************************************************************************
     * Static
     ********************************************************************************************
     */
    public static void startActivity(FragmentActivity activity, int artistID) {
        // The "artistID" key matches what setThrowArgument reads. No "ReceiveMessageVoice" flag is
        // set, so this entry point always runs in non-message mode.
        Bundle args = new Bundle();
        args.putInt("artistID", artistID);
        CommonUtil.startActivity(activity, VoiceCollectionUploadActivity.class, args);
    }
}

/*
 * Lets the user file the item passed in its arguments into a scrap collection. onCreate loads the
 * user's collections into arrCollection and adds one label per collection to the list adapter in
 * the same order, so a tapped row's position is also its index in arrCollection. Either a tap on a
 * row or a newly created collection leads to scrap, which sends the item to the server and closes
 * the screen on success.
 */
package io.bluemoon.activity.scrap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.ScrapCollectionDTO;
import io.bluemoon.db.dto.ScrapItemDTO;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps a post or an image in one of the user's scrap collections: a tap on a collection, or a new
 * collection made for it.
 */
public class ScrapActivity extends FandomBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The item to keep, taken from the Parcelable stored under ScrapItemDTO's class name by
     * startActivityScrapItem.
     */
    private ScrapItemDTO scrapItemDTO;
    private final ArrayList<ScrapCollectionDTO> arrCollection = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText etCollectionName;

    public static void startActivityScrapItem(FandomBaseActivity activity, ScrapItemDTO dto) {
        Bundle args = new Bundle();
        args.putParcelable(ScrapItemDTO.class.getName(), dto);
        CommonUtil.startActivity(activity, ScrapActivity.class, args);
    }

    public ScrapActivity() {
        super(R.layout.activity_scrap);
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        // Reads the same key that startActivityScrapItem wrote.
        scrapItemDTO = args.getParcelable(ScrapItemDTO.class.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scrap);
        ListView lvCollection = (ListView) findViewById(R.id.lvCollection);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvCollection.setAdapter(adapter);
        lvCollection.setOnItemClickListener(this);
        etCollectionName = (EditText) findViewById(R.id.etCollectionName);
        findViewById(R.id.butAddCollection).setOnClickListener(this);
        // Collections are requested for the signed-in user from MainUserCtrl.
        RequestData.get().request(InitUrlHelper.getCollectionList(MainUserCtrl.getInstance().userInfo.userIndex), new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                ParseHelper.getCollectionList(arrCollection, rawJson);
                for (ScrapCollectionDTO dto : arrCollection) {
                    // Each label is built from the collection's name and item count through the
                    // string resource.
                    adapter.add(getString(R.string.scrapCollectionName, dto.name, dto.itemCount));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches arrCollection because the labels were added in the list's order.
        scrap(arrCollection.get(position).collectionID);
    }

    @Override
    public void onClick(View v) {
        String name = etCollectionName.getText().toString().trim();
        // A name that is empty after trimming is ignored and no request is sent.
        if (StringUtil.isEmpty(name)) {
            return;
        }
        RequestData.get().request(InitUrlHelper.insertScrapCollection(name), new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                long collectionID = 0;
                try {
                    // A response without a numeric collectionID, or one that does not parse,
                    // leaves the ID at 0.
                    collectionID = new JSONObject(rawJson).getLong("collectionID");
                } catch (JSONException e) {
                }
                // Only a positive ID counts as created; the item is then kept in the new
                // collection right away.
                if (collectionID > 0) {
                    scrap(collectionID);
                } else {
                    DialogUtil.getInstance().showToast(ScrapActivity.this, R.string.inputFail);
                }
            }
        });
    }

    private void scrap(long collectionID) {
        RequestData.get().request(InitUrlHelper.insertScrapItem(collectionID, scrapItemDTO), new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                // After a successful save the screen closes.
                if (RequestDataHelper.isSuccess(result)) {
                    DialogUtil.getInstance().showToast(ScrapActivity.this, R.string.scrapComplete);
                    finish();
                } else {
                    // A "duplicate" result means the item is already in that collection and gets
                    // its own message; any other failure shows the generic input error.
                    DialogUtil.getInstance().showToast(ScrapActivity.this, "duplicate".equals(result) ? R.string.scrapDuplicate : R.string.inputFail);
                }
            }
        });
    }
}

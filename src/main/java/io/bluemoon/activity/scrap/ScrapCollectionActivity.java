/*
 * Lists the items kept in one scrap collection and opens the tapped one. The collection ID comes
 * from the arguments, and the title comes from the "name" extra written by startActivityForResult.
 * The list adapter is backed by arrItem itself, so parsing the server response into arrItem and
 * then notifying the adapter is enough to show the items. A tap opens either a post or an image,
 * depending on the item's type.
 */
package io.bluemoon.activity.scrap;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.artistlist.ArtistListActivity;
import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.ScrapCollectionDTO;
import io.bluemoon.db.dto.ScrapItemDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.GlideHelper;

import java.util.ArrayList;

/**
 * The posts and images kept in one scrap collection; a tap opens the post or the image.
 */
public class ScrapCollectionActivity extends FandomBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Read in setThrowArgument and used for the item request in onCreate.
     */
    private long collectionID;
    private final ArrayList<ScrapItemDTO> arrItem = new ArrayList<>();

    /**
     * Started for result 29, on which the user page reloads its collection tab.
     */
    public static void startActivityForResult(FandomBaseActivity activity, ScrapCollectionDTO dto) {
        Bundle args = new Bundle();
        args.putLong("collectionID", dto.collectionID);
        args.putString("name", dto.name);
        CommonUtil.startActivityForResult(activity, ScrapCollectionActivity.class, args, 29);
    }

    public ScrapCollectionActivity() {
        super(R.layout.activity_scrap_collection);
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        collectionID = args.getLong("collectionID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        ListView lvItem = (ListView) findViewById(R.id.lvItem);
        // The adapter keeps a reference to arrItem rather than a copy, so items added to the list
        // show up on notifyDataSetChanged.
        final ArrayAdapter<ScrapItemDTO> adapter = new ArrayAdapter<ScrapItemDTO>(this, R.layout.listitem_scrap_item, R.id.tvText, arrItem) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base class inflates the row and puts the item's toString into tvText; the
                // next line replaces it with the item's text.
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(R.id.tvText)).setText(getItem(position).text);
                GlideHelper.display(getContext(), getItem(position).imgUrl, (ImageView) v.findViewById(R.id.ivImage));
                return v;
            }
        };
        lvItem.setAdapter(adapter);
        lvItem.setOnItemClickListener(this);
        RequestData.get().request(InitUrlHelper.getScrapItemList(collectionID), new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                ParseHelper.getItemList(arrItem, rawJson);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScrapItemDTO dto = arrItem.get(position);
        Bundle extras = new Bundle();
        // A post is opened through EachStarActivity with a MessageDTO carrying only its ID as
        // "parentMessage"; every other item type is treated as an image.
        if (dto.itemType == ScrapItemDTO.ItemType.MESSAGE) {
            MessageDTO messageDTO = new MessageDTO();
            messageDTO.messageID = dto.targetID;
            extras.putInt("extraRun", 1);
            extras.putBoolean("refreshHeader", true);
            extras.putParcelable("parentMessage", messageDTO);
            EachStarActivity.startActivity(this, getFandomInfoBaseDTO(), extras);
        } else {
            // The image's target ID is passed to ArtistListActivity as the int "imageIndex".
            extras.putInt("imageIndex", (int) dto.targetID);
            CommonUtil.startActivity(this, ArtistListActivity.class, extras);
        }
    }
}

package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static server.FandomServer.arr;
import static server.FandomServer.o;

/**
 * Part of the API server replacement (FandomServer): naming the members an artist image shows.
 * An image uploaded to the album has no members until someone categorizes it; the uncategorized
 * ones come newest first, older than "lastTargetID", in pages of "displayCount".
 */
class Categorization {

    static void addTo(FandomServer s) {
        Store db = s.store;
        s.on("/v3/artist/getUnCategorizedImages.do", r -> {
            long before = r.l("lastTargetID");
            List<JsonObject> images = db.where("images", i -> i.get("artistID").getAsInt() == r.i("artistID") && Store.n(i, "type") == 0
                    && Media.tags(i).size() == 0 && (before <= 0 || i.get("imageIndex").getAsLong() < before));
            images.sort(Comparator.comparingLong(i -> -i.get("imageIndex").getAsLong()));
            return o("result", "success", "imageList", arr(Posts.page(images, 0, r.i("displayCount"))));
        });
        s.on("/v3/artist/categorizeImage.do", r -> {
            JsonObject me = r.me();
            JsonObject image = db.find("images", "imageIndex", r.l("imageID"));
            if (image == null)
                return o("result", "fail_noImage");
            JsonArray tags = Media.tagList(r);
            image.add("tagPresetIDs", tags);
            image.add("categorizerUserIndex", me.get("userIndex"));
            image.addProperty("categorizerName", Store.name(me));
            image.addProperty("categorizerPfUrl", Store.img(me));
            return o("result", "success", "tagPresetIDList", tags);
        });
    }
}

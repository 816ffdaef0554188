/*
 * Refreshes the server item list with a fixed limit of 1440. Once a non-empty list is held, it
 * copies the server states onto stored paintings that are not yet shown. The list is parsed with
 * Gson, sorted and kept in the shared manager.items field, which the sync step later saves and
 * clears. The Realm update sits in finally, so it also runs with a list left from an earlier fetch
 * when this request fails without throwing.
 */
package net.lorralia.colorfil.util.resource;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.Server.Item;
import net.lorralia.colorfil.Server.ItemsRequest;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.json.JsonUtils;

import okhttp3.Response;

class ResourcePackDownloadManager$10
    implements Runnable
{

    ResourcePackDownloadManager$10()
    {
    }

    @Override
    public void run()
    {
        // 24 * 60 = 1440, the same limit the category step passes to fetchItems.
        ItemsRequest itemsrequest = new ItemsRequest(24 * 60);
        Realm realm;
        try
        {
            Response response = itemsrequest.run();
            String s = response.body().string();
            if(response.isSuccessful() && JsonUtils.isJSONValid(s))
            {
                manager.items = (ArrayList)manager.getGson().fromJson(s, new ResourcePackDownloadManager$10$1(this).getType());
                if(manager.items != null && manager.items.size() > 0)
                    Collections.sort(manager.items);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // Returning from catch still runs the finally block below.
            return;
        }
        finally
        {
            if (manager.items != null && manager.items.size() > 0)
            {
                // A fresh default instance is opened on this thread and closed after commit, apart
                // from the manager's own realm field.
                realm = Realm.getDefaultInstance();
                RealmResults<PaintingItemForRealm> pendingItems = realm.where(PaintingItemForRealm.class)
                        .lessThan("state", App.SHOW_ITEM_STATE).findAll();
                realm.beginTransaction();
                for(final PaintingItemForRealm item: pendingItems)
                {
                    // Only items below App.SHOW_ITEM_STATE take the server state.
                    if(item.state < App.SHOW_ITEM_STATE)
                    {
                        for(final Item i: manager.items)
                        {
                            // Stored ids are strings, so the server's numeric key is turned into
                            // text for the match; when two server items share a key, the later
                            // one's state wins.
                            if(String.valueOf(i.primaryKey).equalsIgnoreCase(item.id))
                                item.state = i.state;
                        }
                    }
                }
                realm.commitTransaction();
                realm.close();
            }
        }
    }

    ResourcePackDownloadManager manager;
}

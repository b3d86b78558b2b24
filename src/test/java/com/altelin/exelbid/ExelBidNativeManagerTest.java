/*
 * Checks native ads handled in bulk. A manager keeps ads under string keys, a ListView adapter
 * mixes ad rows into an app's ArrayAdapter, and a RecyclerView adapter wraps the app's own
 * adapter. Ad positions come either from the server or from client rules. The tests check which
 * list positions become ads and how the original items shift around them. title reads the ad title
 * out of a bound view, and rows builds thirty plain items.
 */
package com.altelin.exelbid;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.exelbid.common.AdNativeAdapter;
import com.altelin.exelbid.common.AdNativeData;
import com.altelin.exelbid.common.AdNativeRecyclerAdapter;
import com.altelin.exelbid.common.ExelBidClientPositioning;
import com.altelin.exelbid.common.ExelBidError;
import com.altelin.exelbid.common.ExelBidServerPositioning;
import com.altelin.exelbid.common.NativeViewBinder;
import com.altelin.exelbid.common.OnAdNativeManagerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ExelBidNativeManagerTest extends TestSupport {

    private static String title(View root) {
        return ((TextView) root.findViewById(R.id.title)).getText().toString();
    }

    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) rows.add("row " + i);
        return rows;
    }

    @Test
    public void managerLoadsByKeyAndBindsIntoTheAppsViews() throws Exception {
        // Each callback records its key, so load, show and click events can be told apart per key.
        ExelBidNativeManager manager = new ExelBidNativeManager(activity, "native-m", new OnAdNativeManagerListener() {
            public void onLoaded(String key) { events.add("loaded " + key); }
            public void onFailed(String key, ExelBidError error) { events.add("failed " + key); }
            public void onShow(String key) { events.add("show " + key); }
            public void onClick(String key) { events.add("click " + key); }
        });
        // Server positioning makes the server supply the list position stored with each ad, which
        // is read back below.
        manager.setPositionning(new ExelBidServerPositioning());
        manager.setCoppa(true);
        // loadAd without a key stores the ad under the key "0", as the awaited event shows; the
        // second load uses an explicit key.
        manager.loadAd();
        await(() -> events.contains("loaded 0"));
        manager.loadAd("home");
        await(() -> events.contains("loaded home"));

        AdNativeData data = manager.getAdNativeData("home");
        // Each unit's ads are numbered from zero, so the second load for this unit carries #1.
        assertEquals("Native ad native-m #1", data.getTitle());
        View root = LayoutInflater.from(activity).inflate(R.layout.native_ad, null);
        // Binding copies the ad's fields into the inflated layout and makes its root clickable,
        // with clicks reported under the key home.
        manager.bindViewByAdNativeData(data, binder(root));
        assertEquals("Native ad native-m #1", title(root));
        root.performClick();
        assertTrue(events.contains("click home"));
        // The server placed the first ad at position 2 and the second at position 7.
        assertEquals(Integer.valueOf(2), manager.getPositionByNativeData(manager.getAdNativeData("0")));
        assertEquals(Integer.valueOf(7), manager.getPositionByNativeData(data));
        // setCoppa was called before loading, so the second recorded request must carry coppa=1.
        assertTrue(stub.requests.get(1).contains("coppa=1"));

        // clear drops every stored ad, so lookups by key return null afterwards.
        manager.clear();
        assertNull(manager.getAdNativeData("home"));
    }

    @Test
    public void listAdapterMergesAdRowsAndLoadsAtRequestPositions() throws Exception {
        ArrayAdapter<String> rows = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows());
        AdNativeAdapter<String> adapter = new AdNativeAdapter<>(activity, "native-list", rows);
        adapter.setNativeViewBinder(ids(new NativeViewBinder(R.layout.native_ad)));
        // The first ad goes at index 1 and another after every four places, so ads land at
        // positions 1 and 5, as checked below.
        adapter.setPositionning(new ExelBidClientPositioning().addFixedPosition(1).setRepeatInterval(4));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.loadAd();

        // The ad row type is the last view type, counted after the wrapped adapter's own types.
        int adType = adapter.getViewTypeCount() - 1;
        // Thirty rows plus at least two ads give at least 32 entries once the ad at position 5 has
        // loaded.
        await(() -> adapter.getCount() >= 32 && adapter.getItemViewType(5) == adType);
        assertEquals(adType, adapter.getItemViewType(1));
        // Original items skip ad positions: position 0 is row 0, position 1 is an ad, and position
        // 2 is row 1.
        assertEquals("row 0", adapter.getOriginalItem(0));
        assertEquals("row 1", adapter.getOriginalItem(2));
        assertTrue(title(adapter.getView(1, null, list)).startsWith("Native ad native-list #"));
        // Different ad positions are filled with different ads, so their titles differ.
        assertNotEquals(title(adapter.getView(1, null, list)), title(adapter.getView(5, null, list)));
    }

    @Test
    public void recyclerAdapterTakesServerPositions() throws Exception {
        List<String> items = rows();
        // The app's adapter knows nothing about ads; the wrapping adapter shifts its positions
        // around the ad rows.
        RecyclerView.Adapter<RecyclerView.ViewHolder> app = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            public int getItemCount() {
                return items.size();
            }
        };
        AdNativeRecyclerAdapter adapter = new AdNativeRecyclerAdapter(activity, "native-rv", app);
        adapter.setNativeViewBinder(ids(new NativeViewBinder(R.layout.native_ad)));
        adapter.setPositionning(new ExelBidServerPositioning());
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        adapter.loadAd();

        // Waits until position 2 holds a view bound with the ad layout, not just any view holder.
        await(() -> recycler.findViewHolderForAdapterPosition(2) != null
                && recycler.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.title) != null);
        assertTrue(title(recycler.findViewHolderForAdapterPosition(2).itemView).startsWith("Native ad native-rv #"));
        // With one ad at position 2, the app's row 2 moves down to position 3.
        assertEquals("row 2", ((TextView) recycler.findViewHolderForAdapterPosition(3).itemView).getText().toString());
    }
}

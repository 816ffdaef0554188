/*
 * Lists recommended artists. A background thread reads artist ids from ArtistRecommendStore,
 * builds each Artist through Realm, and keeps those in state 0 with at most five paintings. Then,
 * on the UI thread, it flags artists that have new sheets or books and hands the list to
 * FeaturedArtistAdapter. The progress bar is shown when loading starts and hidden once the thread
 * is done, even when no artist is shown. Tapping an artist opens ArtistDetailActivity with that
 * artist's id.
 */
package net.lorralia.colorfil.activity.artist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.model.artist.Artist;
import net.lorralia.colorfil.model.artist.ArtistRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.ArtistRecommendStore;

public class FeaturedArtistActivity extends BaseActivity {
    @BindView(R.id.rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    private Realm realm;
    private LinearLayoutManager layoutManager;
    private FeaturedArtistAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, which looks the views up in it.
        setContentView(R.layout.activity_artist_featured);

        try {
            App application = (App) getApplication();
            application.sendScreen("ArtistFeatured");
        } catch(Exception e){
            e.printStackTrace();
        }

        ButterKnife.bind(this);

        setupToolbar();

        setupAdapter();
        loadArtists();
        setupLayoutManager();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(App.getContext().getString(R.string.artist_featured));
        toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
        // The back icon finishes this activity, the same as the system back button.
        toolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeaturedArtistActivity.this.finish();
            }
        });

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupAdapter() {
        adapter = new FeaturedArtistAdapter(this);
        adapter.setOnArtistListener(new FeaturedArtistAdapter.OnFeaturedArtistListener() {
            @Override
            public void onGoDetail(Artist artist) {
                // The id is passed as the "id" extra; unlike the pager in ArtistActivity, this
                // starts the detail screen without asking for a result.
                if(artist != null) {
                    Intent intent = new Intent(FeaturedArtistActivity.this, ArtistDetailActivity.class);
                    intent.putExtra("id", artist.id);
                    startActivity(intent);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The worker thread opens its own default Realm and closes it before posting the UI update,
     * since Realm instances are confined to the thread that opened them.
     */
    private void loadArtists(){
        mProgressBar.setVisibility(View.VISIBLE);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                realm = Realm.getDefaultInstance();
                loadRecommendedArtists();
                realm.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }

    private void loadRecommendedArtists(){
        // A null id list leaves the adapter unset, and only the progress bar is hidden afterwards.
        final ArrayList<Integer> ids = ArtistRecommendStore.getInstance().getRecommend();
        if(ids != null){
            final ArrayList<Artist> artists = new ArrayList<>();
            for(Integer id : ids){
                Artist artist = new Artist.ArtistBuilder().build(id);
                // Only artists in state 0 are listed. A positive newTime also marks the artist as
                // new.
                if(artist.state == 0){
                    if(artist.newTime > 0L){
                        artist.isNewArtist = true;
                    }

                    // keep at most the first five paintings of the artist
                    ArrayList<PaintingItem> paintingItemArrayList = new ArrayList<>();
                    if(artist.paintingItems != null){
                        // Sorts paintings by check and then version, both descending. j counts the
                        // copies, so items 0 to 4 are added and the loop breaks when j reaches 5.
                        RealmResults<PaintingItemForRealm> items = artist.paintingItems.sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);
                        int j=0;
                        for(PaintingItemForRealm paintingItemForRealm : items){
                            if(j > 4){
                                break;
                            }
                            PaintingItem paintingItem = new PaintingItem.Builder().build(paintingItemForRealm);
                            paintingItemArrayList.add(paintingItem);
                            j++;
                        }
                    }
                    artist.paintingItemArrayList = paintingItemArrayList;

                    artists.add(artist);
                }
            }

            // An empty result leaves the adapter untouched.
            if(artists.size() > 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter != null) {
                            // markNewItems runs here on the UI thread and opens its own Realm for
                            // the query.
                            adapter.setData(markNewItems(ids, artists));
                        }
                    }
                });
            }
        }
    }

    /**
     * Skips all work if either list is null or empty. Otherwise it copies the ids into an Integer
     * array for Realm's in() and finds artists with state at least App.SHOW_ITEM_STATE, a
     * recommended id, and a sheet or a book with a non-zero newTime. Each match sets isNewItem on
     * the listed artist with the same id. The same list is returned, changed in place.
     */
    private ArrayList<Artist> markNewItems(ArrayList<Integer> recommend, ArrayList<Artist> recommended_artists){
        if(recommend != null && recommend.size() > 0 && recommended_artists != null && recommended_artists.size() > 0) {
            Integer[] tmparr = new Integer[recommend.size()];
            for(int i=0;i<recommend.size();i++){
                tmparr[i] = recommend.get(i);
            }
            Realm uiRealm = Realm.getDefaultInstance();
            RealmResults<ArtistRealm> ars = uiRealm.where(ArtistRealm.class)
                    .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                    .in("id", tmparr)
                    .beginGroup()
                    .notEqualTo("sheets.newTime", 0)
                    .or()
                    .notEqualTo("books.newTime", 0)
                    .endGroup()
                    .findAll();

            if(ars != null && ars.size() > 0){
                for(ArtistRealm artistrealm : ars){
                    for(Artist artist : recommended_artists){
                        if(artist.id == artistrealm.realmGet$id()){
                            artist.isNewItem = true;
                        }
                    }
                }
            }
            // Closed only after the loops, because the query results must stay readable while they
            // are being iterated.
            uiRealm.close();
        }

        return recommended_artists;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

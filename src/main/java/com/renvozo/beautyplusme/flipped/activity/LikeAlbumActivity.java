/*
 * The activity is the view of FlippedPhotoPresenter. It attaches in onCreate, starts the first
 * load, and passes on taps and deletion results. The presenter answers through the
 * FlippedPhotoView callbacks with pages, removals and loading states, which change the adapter,
 * the spinner and the empty text. One loadingView serves both loading and deleting. The presenter
 * is detached in onDestroy, the pair of attach in onCreate.
 */
package com.renvozo.beautyplusme.flipped.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;
import com.renvozo.beautyplusme.flipped.widget.FlippedPhotoPresenter;
import com.renvozo.beautyplusme.flipped.widget.FlippedPhotoView;
import com.renvozo.beautyplusme.home.adapter.AlbumLikePicsAdapter;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

import java.util.ArrayList;

/**
 * Album of my shared photos, two columns with their reaction totals, loaded through
 * FlippedPhotoPresenter page after page. A photo opens FlippedPersonalDetailActivity; when that
 * deletes it (result code 2) the photo leaves the album too.
 */
public class LikeAlbumActivity extends Activity implements FlippedPhotoView, View.OnClickListener {
    /**
     * Matched in onActivityResult with the result code from FlippedPersonalDetailActivity below
     * it.
     */
    private static final int REQUEST_CODE_DETAIL = 1;
    private static final int RESULT_DELETED = 2;
    /**
     * A page of exactly this many photos is taken as a sign that more may follow.
     */
    private static final int PAGE_SIZE = 10;
    private FlippedPhotoPresenter presenter;
    private AlbumLikePicsAdapter adapter;
    private View loadingView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_album);
        loadingView = findViewById(R.id.pb_like_album_loading);
        emptyView = findViewById(R.id.tv_like_album_empty);
        findViewById(R.id.iv_like_album_back).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_like_album);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new AlbumLikePicsAdapter(this);
        // Each item is half the screen width, one of the two grid columns.
        adapter.setItemWidth(DisplayUtils.getScreenWidth(this) / 2);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the position is passed; the presenter picks the photo and calls back
                // showDetail.
                presenter.selectPhoto(position);
            }
        });
        presenter = new FlippedPhotoPresenter();
        presenter.attach(this);
        // The first load uses both flags false; later pages use true, true in onPhotosLoaded.
        presenter.loadPhotos(false, false);
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_DELETED) {
            // Only a return from the detail screen with result 2 drops the photo; a cancel or any
            // other result keeps it.
            presenter.deleteCurrent();
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view given this listener, so any click here closes the album.
        finish();
    }

    @Override
    public void showDetail(FlippedSharedPhotoBean photo) {
        // A null photo opens nothing.
        if (photo != null) {
            Intent intent = new Intent(this, FlippedPersonalDetailActivity.class);
            intent.putExtra("bean", photo);
            startActivityForResult(intent, REQUEST_CODE_DETAIL);
        }
    }

    /**
     * Each page is appended; a full page asks for the next one, so the album ends up whole.
     */
    @Override
    public void onPhotosLoaded(boolean loadMore, ArrayList<FlippedSharedPhotoBean> photos) {
        // For example, a page of 10 asks for the next page and a page of 7 stops. A last page of
        // exactly 10 sends one more request.
        adapter.addData(photos);
        emptyView.setVisibility(View.GONE);
        if (photos.size() == PAGE_SIZE) {
            presenter.loadPhotos(true, true);
        }
    }

    @Override
    public void onItemRemoved(int position) {
        adapter.removeItemAt(position);
    }

    @Override
    public void onDeleteStart() {
        // The spinner stays up from the start of a delete until onDeleteFinished.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeleteFinished() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * deleteCurrent reports the photo it drops here.
     */
    @Override
    public void onPageSelected(int position) {
        // Drops the same grid item as onItemRemoved does.
        adapter.removeItemAt(position);
    }

    @Override
    public void onListEmpty() {
        // Shown here, and hidden again when any page arrives in onPhotosLoaded.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void hideRefreshing() {
        loadingView.setVisibility(View.GONE);
    }
}

/*
 * Pages through the user's shared photos, one PersonalFlippedFragment per photo, all built at once
 * by setPhotos. When the pager asks for the third-to-last page, it requests more photos through
 * the LoadMoreCallback, starting after the last photo's id. It then blocks further requests until
 * the LoadStateListener reports whether more remain. Saved page states are discarded and restored
 * fragments are removed, so after recreation pages come only from setPhotos.
 */
package com.renvozo.beautyplusme.flipped.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;
import com.renvozo.beautyplusme.flipped.listener.LoadMoreCallback;
import com.renvozo.beautyplusme.flipped.listener.CommentMoreListener;
import com.renvozo.beautyplusme.flipped.listener.LoadStateListener;
import com.renvozo.beautyplusme.flipped.listener.OnFlippedItemListener;
import com.renvozo.beautyplusme.flipped.fragment.PersonalFlippedFragment;
import com.renvozo.beautyplusme.flipped.widget.PersonalViewpager;

import java.util.ArrayList;
import java.util.List;

public class PersonalPagerAdapter extends FragmentStatePagerAdapter {
    private LoadMoreCallback callback;
    private CommentMoreListener footerListener;
    private PersonalViewpager viewPager;
    private FragmentManager fragmentManager;
    private OnFlippedItemListener loadListener;
    /**
     * Null until setPhotos runs; getCount and getItem read it without a check, so setPhotos must
     * be called before the pager queries the adapter.
     */
    private ArrayList<PersonalFlippedFragment> pages;
    private List<FlippedSharedPhotoBean> photos = new ArrayList<>();
    /**
     * Id of the last photo given to setPhotos, used as the starting point for onLoadMore.
     */
    private String lastPhotoId = "";
    /**
     * Cleared while a load-more request is pending and reset by its LoadStateListener, so only one
     * request runs at a time.
     */
    private boolean hasMore = true;

    public PersonalPagerAdapter(FragmentManager fm, PersonalViewpager viewPager, OnFlippedItemListener listener) {
        super(fm);
        this.fragmentManager = fm;
        this.viewPager = viewPager;
        this.loadListener = listener;
    }

    private void setPages(ArrayList<PersonalFlippedFragment> pages) {
        if (this.pages != null) {
            this.pages.clear();
        }
        this.pages = pages;
        // Together with getItemPosition returning POSITION_NONE, this makes the pager drop and
        // re-fetch every page.
        notifyDataSetChanged();
    }

    public void setMoreListener(LoadMoreCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be set before setPhotos, because the listener is handed to each fragment when the
     * fragment is created.
     */
    public void setItemClickListener(CommentMoreListener listener) {
        this.footerListener = listener;
    }

    /**
     * Rebuilds every page from the given list; each fragment receives its index, the pager, both
     * listeners and the needCached flag. A null list yields zero pages.
     */
    public void setPhotos(List<FlippedSharedPhotoBean> photos, boolean needCached) {
        ArrayList<PersonalFlippedFragment> pages = new ArrayList<>();
        if (this.photos == null){
            this.photos = new ArrayList<>();
        }
        this.photos.clear();
        if (photos != null) {
            int size = photos.size();
            for (int i = 0; i < size; i++) {
                // Only the final element updates lastPhotoId. Example: with 5 photos, the id at
                // index 4 is kept.
                if (i == photos.size() - 1) {
                    lastPhotoId = photos.get(i).photoId;
                }
                pages.add(PersonalFlippedFragment.newInstance(photos.get(i),
                        viewPager,
                        loadListener,
                        i, needCached, footerListener));
            }

        }
        setPages(pages);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            Log.d("社交", "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // 倒数第三页时加载更多
        if (position == pages.size() - 3 && callback != null && hasMore) {
            // Cleared before the call so repeated getItem calls for that position during the same
            // load do not send duplicate requests.
            hasMore = false;
            callback.onLoadMore(lastPhotoId, new LoadStateListener() {
                @Override
                public void onLoadState(boolean hasMore) {
                    PersonalPagerAdapter.this.hasMore = hasMore;
                }
            });
        }
        return pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every existing page as removed on
        // notifyDataSetChanged and fetch each one again through getItem.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if(bundle != null){
            // Nulling the "states" entry that FragmentStatePagerAdapter writes means no per-page
            // saved state is handed back after recreation.
            bundle.putParcelableArray("states", null);
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // The pages the system restored after a rotation have no listeners, so they are dropped
        // too, and getItem hands out the ones setPhotos built.
        if (state != null) {
            Bundle bundle = (Bundle) state;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (String key : bundle.keySet()) {
                // Keys starting with "f" are the entries FragmentStatePagerAdapter.saveState
                // writes for its live fragments; each such fragment is removed from the manager.
                if (key.startsWith("f")) {
                    transaction.remove(fragmentManager.getFragment(bundle, key));
                }
            }
            // commitNow applies the removals at once, before the pager starts requesting pages
            // again.
            transaction.commitNowAllowingStateLoss();
        }
    }
}

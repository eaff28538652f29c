/*
 * Supplies photo cards to a swipe card view; each card loads its photo and offers five randomly
 * chosen emoji as one-tap comments. A tap first goes through a one-time guide check. Otherwise,
 * when the network is available, it locks all five emoji on that card, plays a random animation of
 * the chosen one, logs an analytics event and sends the comment through FlippedDataHelper.
 * CardRemovedListener.onCardRemoved is called when that animation ends, not at tap time. The card
 * list grows through addPhotos and shrinks through removePhoto.
 */
package com.renvozo.beautyplusme.flipped.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.commsource.utils.PreferencesStore;
import com.renvozo.beautyplusme.common.utils.NetworkUtils;
import com.renvozo.beautyplusme.flipped.bean.FlippedGetPhotoBean;
import com.renvozo.beautyplusme.flipped.cache.EmojiConstants;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.flipped.cache.PhotoImageLoader;
import com.renvozo.beautyplusme.flipped.cache.ToggleView;
import com.renvozo.beautyplusme.flipped.listener.CardRemovedListener;
import com.renvozo.beautyplusme.flipped.widget.CardImageView;
import com.renvozo.beautyplusme.flipped.widget.CardLayout;
import com.renvozo.beautyplusme.flipped.widget.EmojiClickImageView;
import com.renvozo.beautyplusme.flipped.widget.SwipeIndicatorView;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.plusme.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class FlippedCardAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<FlippedGetPhotoBean> photos = new ArrayList<>();


    /**
     * Three animation resources. playRandomAnimation draws one uniformly for each comment, so an
     * entry added here joins the draw.
     */
    private int[] animResIds = {R.anim.flipped_comment_anim,
            R.anim.flipped_comment_anim_rotate,
            R.anim.flipped_comment_anim_scale};

    private CardRemovedListener cardListener;
    /**
     * Passed unchanged as the first argument of every commentPicture call.
     */
    private String ownerId;
    /**
     * Shown instead of sending a comment on the first qualifying tap; see shouldShowCommentGuide.
     */
    private ToggleView loginCallback;

    /**
     * context must be an Activity, because getView casts it for PhotoImageLoader; any other
     * Context makes getView throw ClassCastException.
     */
    public FlippedCardAdapter(Context context, String ownerId, CardRemovedListener listener, ToggleView login) {
        inflater = LayoutInflater.from(context);
        photos = new ArrayList<>();
        this.context = context;
        cardListener = listener;
        this.ownerId = ownerId;
        loginCallback = login;
    }

    private void playRandomAnimation(final View animView) {
        // With no context the method returns without animating, and onCardRemoved is then not
        // called for this tap either.
        if (context == null) {
            return;
        }
        // nextInt(3) gives 0, 1 or 2, one index for each resource in animResIds.
        int index = new Random().nextInt(animResIds.length);
        Animation anim = AnimationUtils.loadAnimation(context, animResIds[index]);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is visible only while the animation runs and is hidden at the end, so
                // the same emojiAnimView can serve the next tap.
                animView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is reported when the animation ends, not when the user taps, and only if
                // a listener was passed to the constructor.
                if (cardListener != null) {
                    cardListener.onCardRemoved();
                }
                animView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animView.startAnimation(anim);
    }

    /**
     * Returns true only the first time; the flag is cleared afterwards.
     */
    private boolean shouldShowCommentGuide() {
        // Reads a preferences store named FlippedConfig. A missing key counts as true, so the
        // first call on a fresh install returns true and writes false, and every later call
        // returns false.
        PreferencesStore config = new PreferencesStore(context, "FlippedConfig");
        boolean show = config.getBoolean("isNeverShowCommentGuide", true);
        if (show) {
            config.putBoolean("isNeverShowCommentGuide", false);
        }
        return show;
    }

    /**
     * Removes by index and refreshes the view. An index outside 0..getCount()-1 makes ArrayList
     * throw IndexOutOfBoundsException.
     */
    public void removePhoto(int position) {
        photos.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end without notifyDataSetChanged, so the caller must notify before the new
     * cards appear.
     */
    public void addPhotos(ArrayList<FlippedGetPhotoBean> list) {
        photos.addAll(list);
    }

    /**
     * Picks count distinct numbers in [0, max]. Unfilled slots hold 0, so 0 is never picked;
     * min only takes part in the range check. Returns null if the range is too small.
     */
    public int[] randomUniqueNumbers(int min, int max, int count) {
        int[] result;
        // Range check: count must fit in max-min+1 values. For (1, 26, 5), 5 <= 26 and 26 >= 1, so
        // an array of five is built; (1, 3, 5) returns null.
        if (count <= max - min + 1 && max >= min) {
            result = new int[count];
            int filled = 0;
            while (filled < count) {
                // Math.random() is in [0, 1), so multiplying by max+1 and truncating gives an int
                // from 0 to max; for max 26 that is 0..26.
                int candidate = (int) (Math.random() * (max + 1));
                boolean unique = true;
                // A duplicate is discarded and a new candidate drawn. The loop therefore repeats a
                // random number of times until count distinct values are stored.
                for (int k = 0; k < count; k++) {
                    if (candidate == result[k]) {
                        unique = false;
                        break;
                    }
                }
                if (unique) {
                    result[filled] = candidate;
                    filled++;
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Logs every lookup at error level, including the one getView makes for each card it
        // binds.
        Log.e("flipped", "item position = " + position);
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the bean's hashCode rather than from its position in the list.
        return photos.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only for a newly inflated view. A recycled view brings its holder in
        // the tag, so every piece of state below has to be set again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.swipe_flipped_item, parent, false);
            convertView.setTag(new CardViewHolder(convertView));
        }
        final CardViewHolder holder = (CardViewHolder) convertView.getTag();
        final FlippedGetPhotoBean photo = (FlippedGetPhotoBean) getItem(position);
        // Loads the photo URL into the card image and passes sendingLayout along; the cast
        // requires the adapter's context to be an Activity.
        PhotoImageLoader.getInstance().loadPhoto((Activity) context, holder.cardImage, holder.sendingLayout, photo.url, true);
        // Five distinct values from 1..26, shifted down by one to 0..25 for EmojiConstants; for
        // example {3, 17, 1, 26, 9} becomes {2, 16, 0, 25, 8}. The range is always large enough
        // here, so the array is never null.
        final int[] emojiIndexes = randomUniqueNumbers(1, 26, 5);
        for (int k = 0; k < emojiIndexes.length; k++) {
            emojiIndexes[k]--;
        }
        // Each bind draws a fresh set, so a card that is bound again can show different emoji than
        // before.
        holder.emojiImage1.setImageResource(EmojiConstants.getIconRes(emojiIndexes[0]));
        holder.emojiImage2.setImageResource(EmojiConstants.getIconRes(emojiIndexes[1]));
        holder.emojiImage3.setImageResource(EmojiConstants.getIconRes(emojiIndexes[2]));
        holder.emojiImage4.setImageResource(EmojiConstants.getIconRes(emojiIndexes[3]));
        holder.emojiImage5.setImageResource(EmojiConstants.getIconRes(emojiIndexes[4]));
        // Re-enables all five emoji, because a comment made earlier through this recycled view
        // turned them off.
        holder.emojiLayout1.setClickable(true);
        holder.emojiLayout2.setClickable(true);
        holder.emojiLayout3.setClickable(true);
        holder.emojiLayout4.setClickable(true);
        holder.emojiLayout5.setClickable(true);
        // Clears image state left over from the card this view showed before.
        holder.cardImage.reset();
        // Each listener captures this bind's holder, photo and emojiIndexes, and uses its own
        // index into emojiIndexes.
        holder.emojiLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of &&, shouldShowCommentGuide runs, and clears its flag, only after
                // onboarding has been shown. The first such tap shows loginCallback and sends
                // nothing; later taps go on to the network branch.
                if (SettingsStore.isFlippedOnBoardingShowed(context) && shouldShowCommentGuide()) {
                    loginCallback.show();
                } else if (NetworkUtils.checkNetworkAvailable(context)) {
                    // All five are disabled before sending, so a card can get at most one comment
                    // until it is bound again.
                    holder.emojiLayout1.setClickable(false);
                    holder.emojiLayout2.setClickable(false);
                    holder.emojiLayout3.setClickable(false);
                    holder.emojiLayout4.setClickable(false);
                    holder.emojiLayout5.setClickable(false);
                    // Shows the tapped emoji in the animation view; playRandomAnimation reports
                    // the card's removal when the animation ends.
                    holder.emojiAnimView.setImageResource(EmojiConstants.getIconRes(emojiIndexes[0]));
                    playRandomAnimation(holder.emojiAnimView);
                    Bundle bundle = new Bundle();
                    // The analytics tag and the comment content are both the emoji's name taken
                    // from EmojiConstants.
                    bundle.putString("tagid", EmojiConstants.getName(emojiIndexes[0]));
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_tag_newfeeds", bundle);
                    // Sends the owner id, the photo's id and device id, the fixed string "1" and
                    // the emoji name. Neither callback changes the card, whatever the request's
                    // outcome.
                    FlippedDataHelper.getInstance()
                            .commentPicture(ownerId, photo.photoId, photo.deviceId, "1", EmojiConstants.getName(emojiIndexes[0]),
                            new FlippedDataHelper.ResultCallback() {
                        @Override
                        public void onFailure(IOException e) {
                        }

                        @Override
                        public void onResult(boolean success) {
                        }
                    });
                }
            }
        });
        // Same steps as the first listener but with index 1; the next three listeners use indexes
        // 2, 3 and 4. A change to this flow has to be made in all five.
        holder.emojiLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsStore.isFlippedOnBoardingShowed(context) && shouldShowCommentGuide()) {
                    loginCallback.show();
                } else if (NetworkUtils.checkNetworkAvailable(context)) {
                    holder.emojiLayout1.setClickable(false);
                    holder.emojiLayout2.setClickable(false);
                    holder.emojiLayout3.setClickable(false);
                    holder.emojiLayout4.setClickable(false);
                    holder.emojiLayout5.setClickable(false);
                    holder.emojiAnimView.setImageResource(EmojiConstants.getIconRes(emojiIndexes[1]));
                    playRandomAnimation(holder.emojiAnimView);
                    Bundle bundle = new Bundle();
                    bundle.putString("tagid", EmojiConstants.getName(emojiIndexes[1]));
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_tag_newfeeds", bundle);
                    FlippedDataHelper.getInstance()
                            .commentPicture(ownerId, photo.photoId, photo.deviceId, "1", EmojiConstants.getName(emojiIndexes[1]),
                            new FlippedDataHelper.ResultCallback() {
                        @Override
                        public void onFailure(IOException e) {
                        }

                        @Override
                        public void onResult(boolean success) {
                        }
                    });
                }
            }
        });
        holder.emojiLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsStore.isFlippedOnBoardingShowed(context) && shouldShowCommentGuide()) {
                    loginCallback.show();
                } else if (NetworkUtils.checkNetworkAvailable(context)) {
                    holder.emojiLayout1.setClickable(false);
                    holder.emojiLayout2.setClickable(false);
                    holder.emojiLayout3.setClickable(false);
                    holder.emojiLayout4.setClickable(false);
                    holder.emojiLayout5.setClickable(false);
                    holder.emojiAnimView.setImageResource(EmojiConstants.getIconRes(emojiIndexes[2]));
                    playRandomAnimation(holder.emojiAnimView);
                    Bundle bundle = new Bundle();
                    bundle.putString("tagid", EmojiConstants.getName(emojiIndexes[2]));
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_tag_newfeeds", bundle);
                    FlippedDataHelper.getInstance()
                            .commentPicture(ownerId, photo.photoId, photo.deviceId, "1", EmojiConstants.getName(emojiIndexes[2]),
                            new FlippedDataHelper.ResultCallback() {
                        @Override
                        public void onFailure(IOException e) {
                        }

                        @Override
                        public void onResult(boolean success) {
                        }
                    });
                }
            }
        });
        holder.emojiLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsStore.isFlippedOnBoardingShowed(context) && shouldShowCommentGuide()) {
                    loginCallback.show();
                } else if (NetworkUtils.checkNetworkAvailable(context)) {
                    holder.emojiLayout1.setClickable(false);
                    holder.emojiLayout2.setClickable(false);
                    holder.emojiLayout3.setClickable(false);
                    holder.emojiLayout4.setClickable(false);
                    holder.emojiLayout5.setClickable(false);
                    holder.emojiAnimView.setImageResource(EmojiConstants.getIconRes(emojiIndexes[3]));
                    playRandomAnimation(holder.emojiAnimView);
                    Bundle bundle = new Bundle();
                    bundle.putString("tagid", EmojiConstants.getName(emojiIndexes[3]));
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_tag_newfeeds", bundle);
                    FlippedDataHelper.getInstance()
                            .commentPicture(ownerId, photo.photoId, photo.deviceId, "1", EmojiConstants.getName(emojiIndexes[3]),
                            new FlippedDataHelper.ResultCallback() {
                        @Override
                        public void onFailure(IOException e) {
                        }

                        @Override
                        public void onResult(boolean success) {
                        }
                    });
                }
            }
        });
        holder.emojiLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsStore.isFlippedOnBoardingShowed(context) && shouldShowCommentGuide()) {
                    loginCallback.show();
                } else if (NetworkUtils.checkNetworkAvailable(context)) {
                    holder.emojiLayout1.setClickable(false);
                    holder.emojiLayout2.setClickable(false);
                    holder.emojiLayout3.setClickable(false);
                    holder.emojiLayout4.setClickable(false);
                    holder.emojiLayout5.setClickable(false);
                    holder.emojiAnimView.setImageResource(EmojiConstants.getIconRes(emojiIndexes[4]));
                    playRandomAnimation(holder.emojiAnimView);
                    Bundle bundle = new Bundle();
                    bundle.putString("tagid", EmojiConstants.getName(emojiIndexes[4]));
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_tag_newfeeds", bundle);
                    FlippedDataHelper.getInstance()
                            .commentPicture(ownerId, photo.photoId, photo.deviceId, "1", EmojiConstants.getName(emojiIndexes[4]),
                            new FlippedDataHelper.ResultCallback() {
                        @Override
                        public void onFailure(IOException e) {
                        }

                        @Override
                        public void onResult(boolean success) {
                        }
                    });
                }
            }
        });
        // Resets both swipe indicators so a recycled view does not keep the like or unlike state
        // of its previous card.
        holder.likeIndicator.reset();
        holder.unlikeIndicator.reset();
        return convertView;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Looks up the card's child views once per inflated view. The layout root must be a
     * CardLayout, or the cast in the constructor throws.
     */
    static class CardViewHolder {
        CardLayout cardLayout;
        RelativeLayout emojiContainer;
        CardImageView cardImage;
        SwipeIndicatorView likeIndicator;
        SwipeIndicatorView unlikeIndicator;
        RelativeLayout emojiLayout1;
        RelativeLayout emojiLayout2;
        RelativeLayout emojiLayout3;
        RelativeLayout emojiLayout4;
        RelativeLayout emojiLayout5;
        EmojiClickImageView emojiImage1;
        EmojiClickImageView emojiImage2;
        EmojiClickImageView emojiImage3;
        EmojiClickImageView emojiImage4;
        EmojiClickImageView emojiImage5;
        ImageView emojiAnimView;
        RelativeLayout sendingLayout;

        CardViewHolder(View view) {
            cardLayout = (CardLayout) view;
            emojiContainer = view.findViewById(R.id.ll_emoji_container);
            cardImage = view.findViewById(R.id.iv_item_flipped);
            likeIndicator = (SwipeIndicatorView) view.findViewById(R.id.item_swipe_like_indicator);
            unlikeIndicator = (SwipeIndicatorView) view.findViewById(R.id.item_swipe_unlike_indicator);
            emojiLayout1 = view.findViewById(R.id.rl_comment_emoji1);
            emojiLayout2 = view.findViewById(R.id.rl_comment_emoji2);
            emojiLayout3 = view.findViewById(R.id.rl_comment_emoji3);
            emojiLayout4 = view.findViewById(R.id.rl_comment_emoji4);
            emojiLayout5 = view.findViewById(R.id.rl_comment_emoji5);
            emojiImage1 = view.findViewById(R.id.iv_comment_emoji1);
            emojiImage2 = view.findViewById(R.id.iv_comment_emoji2);
            emojiImage3 = view.findViewById(R.id.iv_comment_emoji3);
            emojiImage4 = view.findViewById(R.id.iv_comment_emoji4);
            emojiImage5 = view.findViewById(R.id.iv_comment_emoji5);
            emojiAnimView = view.findViewById(R.id.iv_emoji_anim);
            sendingLayout = view.findViewById(R.id.rl_sending_flipped);
        }

        @Override
        public String toString() {
            return "[Card:" + "]";
        }
    }

}

package com.renvozo.beautyplusme.flipped.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.beautyplusme.common.widget.FlippedSendDialog;
import com.renvozo.beautyplusme.common.widget.FlippedSendListener;
import com.renvozo.beautyplusme.flipped.adapter.MoreCommentAdapter;
import com.renvozo.beautyplusme.flipped.bean.FlippedCommentBean;
import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;
import com.renvozo.beautyplusme.flipped.cache.PhotoImageLoader;
import com.renvozo.beautyplusme.flipped.listener.CommentMoreListener;
import com.renvozo.beautyplusme.flipped.listener.OnFlippedItemListener;
import com.renvozo.beautyplusme.flipped.widget.PersonalViewpager;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.plusme.R;

import java.util.ArrayList;

/**
 * Fragment for personal flipped item.
 *
 */
public class PersonalFlippedFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Config of the {@link #previewComments} preview.
	 */
	private static final int PREVIEW_COUNT = 6;
	/**
	 * Config of the span of preview comments.
	 */
	private static final int SPACING = 10;
	/**
	 * Instance of pager of flipped items.
	 */
	private static PersonalViewpager pagerRef;
	/**
	 * Shared photo bean instance.
	 */
	private FlippedSharedPhotoBean photo;
	/**
	 * Flag of playing the guide animation.
	 */
	private boolean shouldShowGuide = false;
	/**
	 * Flag of pressing state.
	 */
	private boolean isPressing = false;
	/**
	 * List of whole comments.
	 */
	private ArrayList<FlippedCommentBean> comments = new ArrayList<>();
	/**
	 * List of preview comments.
	 */
	private ArrayList<FlippedCommentBean> previewComments = new ArrayList<>();
	/**
	 * Message dialog overlay.
	 */
	private FlippedSendDialog dialog;
	/**
	 * Bind gesture to main container layout.
	 */
	private RelativeLayout containerLayout;
	/**
	 * Root container.
	 */
	private View rootView;
	/**
	 * Image view to show flipped picture.
	 */
	private ImageView flippedImage;
	/**
	 * Image view, not bound here.
	 */
	private ImageView shadowImage;
	/**
	 * RecyclerView to show comments.
	 */
	private RecyclerView commentRecycler;
	/**
	 * RecyclerView layout.
	 */
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Spacing decoration added once to the comments recycler view.
	 */
	private SpacingDecoration spacingDecoration;
	/**
	 * Listener to do some action of a flipped item.
	 */
	private OnFlippedItemListener listener;
	/**
	 * Adapter of comments recycler view.
	 */
	private MoreCommentAdapter commentAdapter;
	/**
	 * Position of the flipped item in the viewpager.
	 */
	private int position;
	/**
	 * Callback of touching comments.
	 */
	private CommentMoreListener callback;

	/**
	 * Creates an new instance.
	 *
	 * @param photo pic info.
	 * @param pager pager ref.
	 * @param listener item action listener.
	 * @param position position of the current flipped item in the viewpager.
	 * @param shouldShowGuide if should show the entry animation.
	 * @param callback comments callback.
	 * @return new instance
	 */
	public static PersonalFlippedFragment newInstance(FlippedSharedPhotoBean photo, PersonalViewpager pager,
													  OnFlippedItemListener listener, int position,
													  boolean shouldShowGuide,
													  CommentMoreListener callback) {

		// The pager reference is static, so every instance shares it and the most recently created
		// instance decides which pager the click handlers lock and unlock.
		PersonalFlippedFragment instance = new PersonalFlippedFragment();
		instance.photo = photo;
		// This aliases the bean's own list rather than copying it, so changes to photo.contentList
		// show up here.
		instance.comments = photo.contentList;
		pagerRef = pager;
		instance.listener = listener;
		instance.position = position;
		instance.shouldShowGuide = shouldShowGuide;
		instance.callback = callback;
		// The photo also goes into the arguments, which the system hands to the fragment it
		// recreates after a rotation or process death.
		Bundle arguments = new Bundle();
		arguments.putSerializable("photo", photo);
		instance.setArguments(arguments);

		return instance;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photo = (FlippedSharedPhotoBean) getArguments().getSerializable("photo");
		comments = photo.contentList;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Views are kept in fields and only looked up when still null, so if onCreateView runs
		// again the same rootView and children are reused.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.item_flipped_personal, container, false);
		}

		if (flippedImage == null) {
			flippedImage = (ImageView) rootView.findViewById(R.id.iv_personal_flipped);
		}

		if (commentRecycler == null) {
			commentRecycler = (RecyclerView) rootView.findViewById(R.id.rlv_personal_comment);
		}

		if (containerLayout == null) {
			containerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_container_personal);
		}

		containerLayout.setOnClickListener(this);
		containerLayout.setOnLongClickListener(this);

		// The grid has 3 columns; SpacingDecoration assumes this same span count when it finds the
		// first column.
		layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		PhotoImageLoader.getInstance().loadPhoto(getActivity(), flippedImage, null, photo.url, false);

		// Cleared first so that creating the view again rebuilds the preview instead of appending
		// to it.
		if (previewComments != null && previewComments.size() > 0) {
			previewComments.clear();
		}

		// At most PREVIEW_COUNT items are shown in the preview. With 10 comments the preview holds
		// items 0 to 5; with 4 comments it holds all 4.
		if (comments != null && comments.size() > PREVIEW_COUNT) {
			for (int i = 0; i < PREVIEW_COUNT; i++) {
				FlippedCommentBean comment = comments.get(i);
				previewComments.add(comment);
			}
		} else {
			previewComments.addAll(comments);
		}

		commentAdapter = new MoreCommentAdapter(getActivity(), comments, previewComments, callback);
		commentRecycler.setLayoutManager(layoutManager);
		if (spacingDecoration == null) {
			spacingDecoration = new SpacingDecoration(SPACING);
			commentRecycler.addItemDecoration(spacingDecoration);
		}
		commentRecycler.setAdapter(commentAdapter);

		// The guide plays only on the first page, only when the caller asked for it, and only if
		// it has not been recorded as shown.
		if (position == 0 && shouldShowGuide
				&& !SettingsStore.isPersonalGuideAnimShowed(getActivity())) {
			playEntryAnimation();
			// The guide is recorded as shown as soon as it starts, so a later view creation will
			// not replay it.
			SettingsStore.setPersonalGuideAnimShowed(getActivity(), true);
		}
	}

	/**
	 * Play the entry animation.
	 */
	private void playEntryAnimation() {

		final Animation clockWiseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.personal_rotate_anim);
		// The reverse rotation starts only after the clockwise one ends, so the two never overlap
		// on containerLayout.
		clockWiseAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				Animation counterClockwise =
						AnimationUtils.loadAnimation(getActivity(), R.anim.personal_rotate_back_anim);
				containerLayout.startAnimation(counterClockwise);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		containerLayout.startAnimation(clockWiseAnimation);

	}

	/**
	 * Show dialog before deleting the flipped image.
	 */
	private void showDeleteDialog() {

		FlippedSendDialog.FlippedSendDialogBuilder builder
				= new FlippedSendDialog.FlippedSendDialogBuilder(getActivity());

		builder.setCanceledOnTouchOutside(false);
		builder.setTitle(R.string.personal_delete_content);
		builder.setSendText(R.string.personal_delete);
		builder.setCancelText(R.string.send_cancel);
		builder.setCancelable(true);
		builder.setShowCancel(true);
		builder.setListener(new FlippedSendListener() {
			@Override
			public void onSend() {

			}

			@Override
			public void onCancel() {
			}
		});

		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.rl_container_personal:
				// The selection state is read from SettingsStore, not from the local flag. A click
				// acts only while a card is selected, and it re-enables paging.
				isPressing = SettingsStore.isPersonalCardSelected(getActivity());
				if (isPressing) {
					listener.onItemClick(position);
					pagerRef.setCanScroll(true);
					isPressing = false;
				}
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {

		switch (v.getId()) {
			case R.id.rl_container_personal:
				// A long press acts only when no card is selected. It hands the item to the
				// listener and stops the pager from scrolling.
				isPressing = SettingsStore.isPersonalCardSelected(getActivity());
				if (!isPressing) {
					listener.onItemLongClick(position, photo.photoId, containerLayout, photo.url);
					pagerRef.setCanScroll(false);
					isPressing = true;
				}
				break;

			default:
				break;
		}

		// Returning false leaves the long click unconsumed, so the click listener may still run
		// when the finger is lifted.
		return false;
	}

	/**
	 * Decoration of the recycler view to add default spaces.
	 */
	public class SpacingDecoration extends RecyclerView.ItemDecoration {

		/**
		 * Span value.
		 */
		private int spacing;

		/**
		 * Construction with spacing.
		 *
		 * @param spacing span.
		 */
		public SpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

			outRect.left = spacing;
			outRect.bottom = spacing;

			// The 3 must match the GridLayoutManager span. For example, positions 0, 3 and 6 get
			// left = 0, while positions 1, 2 and 4 get left = 10.
			if (parent.getChildLayoutPosition(view) % 3 == 0) {
				outRect.left = 0;
			}
		}
	}
}

/*
 * Renders a native ad from either Facebook or AdMob into a layout resource that comes from a
 * styled attribute or from setLayoutResId. Each bind call first inflates that layout and looks up
 * the title, body, icon, call-to-action, cover and choice views. It then fills whichever of those
 * views exist from the ad. The container is added directly for Facebook, or wrapped in the
 * matching AdMob ad view for AdMob. Finally the bind call makes this view visible. A valid layout
 * id must be set before any bind call, because inflation only happens there.
 */
package com.renvozo.beautyplusme.advert;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.renvozo.beautyplusme.AppResources;
import com.renvozo.beautyplusme.advert.item.AdmobNativeAd;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

public class CommonAdView extends BaseAdView {

    private RelativeLayout adContainer;

    private ImageView iconView;

    private ImageView coverView;

    private TextView bodyView;

    private TextView ctaView;

    private TextView titleView;

    private ImageView choiceView;

    /**
     * Holds -1 when the attribute is absent, and keeps that value until setLayoutResId sets a real
     * layout.
     */
    private int layoutResId;

    public CommonAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.AdvertStyleable.AdvertView);
        // 第一个属性为广告布局资源 id
        layoutResId = typedArray.getResourceId(0, -1);
        // The id has already been copied into layoutResId, so the TypedArray can be returned to
        // the pool right away.
        typedArray.recycle();
    }

    private void initViews(Context context) {
        // The root of the layout must be a RelativeLayout for this cast to succeed. attachToRoot
        // is false so that each bind method decides where the container goes. Every call inflates
        // a fresh copy and overwrites the view fields. A lookup returns null when the layout lacks
        // that id, which is why every later step null-checks.
        this.adContainer = (RelativeLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, this, false);
        titleView = (TextView) adContainer.findViewById(R.id.tv_advert_title);
        bodyView = (TextView) adContainer.findViewById(R.id.tv_advert_content);
        iconView = (ImageView) adContainer.findViewById(R.id.iv_advert_icon);
        ctaView = (TextView) adContainer.findViewById(R.id.tv_advert_next);
        coverView = (ImageView) adContainer.findViewById(R.id.iv_advert_cover);
        choiceView = (ImageView) adContainer.findViewById(R.id.iv_self_advert_choice);
    }


    @Override
    public void bindNativeAd(Context context, NativeAd nativeAd) {
        // Views are inflated again on every bind, so each call adds another container as a child
        // of this view.
        initViews(context);

        if (titleView != null) {
            titleView.setText(nativeAd.getAdTitle());
        }
        if (ctaView != null) {
            ctaView.setText(nativeAd.getAdCallToAction());
        }
        if (bodyView != null) {
            bodyView.setText(nativeAd.getAdBody());
        }
        if (iconView != null) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
        }
        if (coverView != null) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), coverView);
        }

        if (adContainer != null) {
            // The AdChoices overlay reuses the layout params the AdChoicesView already carries and
            // adds a rule to align it to the container's right edge.
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) adChoicesView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adContainer.addView(adChoicesView, lp);
            // Registering the whole container makes a tap anywhere inside it count as an
            // interaction with the ad. This is done before the container is attached to this view.
            nativeAd.registerViewForInteraction(adContainer);
            addView(adContainer);
        }

        // Visibility is set even when the container is null, so the view can become visible with
        // nothing in it.
        setVisibility(VISIBLE);
    }

    @Override
    public void bindAdData(Context context, AdmobNativeAd admobAd) {
        initViews(context);

        // The install ad is checked first and the content ad only when there is no install ad. If
        // both fields are null, nothing is added, but the view still becomes visible.
        if (admobAd.installAd != null) {
            NativeAppInstallAdView adView = new NativeAppInstallAdView(context);

            if (adContainer != null) {
                // The inflated layout goes inside the AdMob ad view so that the asset views
                // registered below are descendants of it.
                adView.addView(adContainer);
            }

            if (titleView != null) {
                adView.setHeadlineView(titleView);
                titleView.setText(admobAd.installAd.getHeadline());
            }
            if (bodyView != null) {
                adView.setBodyView(bodyView);
                bodyView.setText(admobAd.installAd.getBody());
            }
            if (iconView != null) {
                adView.setIconView(iconView);
            }
            if (ctaView != null) {
                adView.setCallToActionView(ctaView);
                ctaView.setText(admobAd.installAd.getCallToAction());
            }

            if (admobAd.installAd.getIcon() != null && iconView != null) {
                iconView.setImageDrawable(admobAd.installAd.getIcon().getDrawable());
            }
            if (admobAd.installAd.getImages() != null && coverView != null) {
                // Only the first image is used, so a non-null list must hold at least one entry.
                coverView.setImageDrawable(admobAd.installAd.getImages().get(0).getDrawable());
            }
            // setNativeAd is called after every asset view has been registered, so the ad is tied
            // to the views set above.
            adView.setNativeAd(admobAd.installAd);
            addView(adView);
        } else if (admobAd.contentAd != null) {
            NativeContentAdView adView = new NativeContentAdView(context);

            if (adContainer != null) {
                adView.addView(adContainer);
            }

            if (titleView != null) {
                adView.setHeadlineView(titleView);
                titleView.setText(admobAd.contentAd.getHeadline());
            }
            if (bodyView != null) {
                adView.setBodyView(bodyView);
                bodyView.setText(admobAd.contentAd.getBody());
            }
            if (iconView != null) {
                // For content ads the icon view is registered as the image asset, while its
                // drawable comes from the logo below.
                adView.setImageView(iconView);
            }
            if (ctaView != null) {
                adView.setCallToActionView(ctaView);
                ctaView.setText(admobAd.contentAd.getCallToAction());
            }

            if (admobAd.contentAd.getLogo() != null && iconView != null) {
                iconView.setImageDrawable(admobAd.contentAd.getLogo().getDrawable());
            } else {
                // When getLogo() is null or there is no icon view, the icon shrinks to wrap its content
                // and the body gets 12dp of right padding.
                if (iconView != null) {
                    // Replacing the params drops any RelativeLayout rules the icon had in the
                    // inflated layout.
                    iconView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
                if (bodyView != null) {
                    // Only the right padding is set. Left, top and bottom become 0, overriding any
                    // padding the layout gave the body.
                    bodyView.setPadding(0, 0, DisplayUtils.dip2px(12.0f), 0);
                }
            }
            if (admobAd.contentAd.getImages() != null && coverView != null) {
                coverView.setImageDrawable(admobAd.contentAd.getImages().get(0).getDrawable());
            }
            adView.setNativeAd(admobAd.contentAd);
            addView(adView);
        }

        setVisibility(VISIBLE);
    }

    /**
     * Takes effect at the next bind call, because layoutResId is read only when initViews inflates
     * the layout.
     */
    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }
}

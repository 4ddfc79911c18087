package ng.jiji.app.pages.advert.sections;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.ref.WeakReference;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.pages.advert.views.IAdvertInfoView;
import ng.jiji.app.utils.DP;
import ng.jiji.app.views.gallery.ImageGalleryAdapter;
import ng.jiji.bl_entities.ad.Ad;
import ng.jiji.bl_entities.ad.AdvertPaidInfo;
import ng.jiji.bl_entities.ad.badge.PremiumBadgeParams;
import ng.jiji.imageloader.ImageLoader;
import ng.jiji.views.cells.StaticViewHolder;
import ng.jiji.views.labels.BadgeTextView;
import ng.jiji.views.labels.SpannableTextBuilder;
import ng.jiji.views.pager.indicators.GalleryViewPageIndicator;
import ng.jiji.views.recyclerview.EndlessLinearOnScrollListener;

/**
 * Row that shows an ad's photo gallery, date, title, price, badges and status. Every view lookup
 * may come back null because the no-gallery layout lacks some views, so most methods check before
 * use.
 */
public class AdvertInfoViewHolder extends StaticViewHolder implements IAdvertInfoView, EndlessLinearOnScrollListener.IVerticalScrollListener {

    static final int FULL_LAYOUT = R.layout.block_ad_body;
    static final int LAYOUT_WITHOUT_GALLERY = R.layout.block_ad_body_nophoto;

    private int menuHeight;

    private RelativeLayout galleryContainer;
    private ViewPager2 imagesPager;
    private GalleryViewPageIndicator imagesPageIndicator;
    private ImageGalleryAdapter imagesAdapter;

    private View loadingImageBlock;
    private ImageView loadingImage;
    private ProgressBar loadingProgress;

    private TextView advertDate;
    private TextView advertTitle;
    private TextView advertPrice;
    private TextView advertStatus;

    private BadgeTextView premiumBadge;
    private TextView paidBadge;

    private ImageLoader imageLoader;
    private int imageBestSize = 0;

    private boolean isMyAd = false;


    AdvertInfoViewHolder(View itemView, boolean hasImages) {
        // The layout follows hasImages. Without images, the gallery views below are typically
        // absent and stay null.
        super(itemView, hasImages ? FULL_LAYOUT : LAYOUT_WITHOUT_GALLERY);

        menuHeight = itemView.getResources().getDimensionPixelSize(R.dimen.default_menu_height);

        premiumBadge = (BadgeTextView) itemView.findViewById(R.id.advert_badge);
        paidBadge = itemView.findViewById(R.id.paid_info);

        advertDate = itemView.findViewById(R.id.advertDate);
        advertTitle = (TextView) itemView.findViewById(R.id.advertTitle);
        advertPrice = (TextView) itemView.findViewById(R.id.advertPrice);
        advertStatus = (TextView) itemView.findViewById(R.id.advert_status);

        imagesPager = (ViewPager2) itemView.findViewById(R.id.gallery);
        galleryContainer = (RelativeLayout) itemView.findViewById(R.id.gallery_container);
        imagesPageIndicator = (GalleryViewPageIndicator) itemView.findViewById(R.id.page_indicator);

        loadingImageBlock = itemView.findViewById(R.id.dummy_frame);
        if (loadingImageBlock != null) {
            // Hidden until setupImageGallery shows a preview for an ad whose data is not yet full.
            loadingImageBlock.setVisibility(View.GONE);
            loadingImage = (ImageView) loadingImageBlock.findViewById(R.id.dummy_image);
            loadingProgress = (ProgressBar) loadingImageBlock.findViewById(R.id.dummy_progress);
        }
    }

    @Override
    public ImageLoader getImageLoader() {
        return imagesAdapter == null ? null : imagesAdapter.getImageLoader();
    }


    @Override
    public void scrollChanged(int scrolledSumY) {
        if (galleryContainer == null || imagesPager == null) {
            return;
        }
        // The gallery fades out over the scroll range that begins after the menu and spans the
        // container height.
        int maxVisibleY = 0;
        maxVisibleY += menuHeight;
        maxVisibleY += galleryContainer.getHeight();

        if (scrolledSumY > maxVisibleY) {
            imagesPager.setAlpha(0);
        } else if (scrolledSumY < 0) {
            imagesPager.setAlpha(1);
        } else {
            // Example: menuHeight 56 and container height 300. A scroll of 206 gives 1 - 150/300 =
            // 0.5.
            float alpha = 1.f - (scrolledSumY - menuHeight) * 1.f / galleryContainer.getHeight();
            // Clamped at 0 so the pager never gets a negative alpha.
            if (alpha < 0) alpha = 0.f;
            imagesPager.setAlpha(alpha);
        }
    }


    @Override
    public void updateAdvertPublishDate(Ad ad) {
        if (advertDate != null) {
            if (ad.isFullData()) {
                advertDate.setText(String.format("%s, %s", ad.getRegion(), ad.getPublishDate()));
            } else {
                advertDate.setText(ad.getRegion());
            }
        }
    }

    @Override
    public void fillAdvertInfo(Ad ad) {
        updateAdvertPublishDate(ad);
        fillAdvertTitle(ad);

        if (advertPrice != null) {
            String priceText = ad.getPriceText();
            if (priceText == null) {
                // A missing price is shown as "Negotiable".
                priceText = "Negotiable";
            } else if (priceText.matches("[0-9\\.,]+")) {
                priceText = JijiApp.app().getConfigProvider().getPrefs().getCurrencySymbol() + priceText;
            }
            advertPrice.setText(priceText);
        }
        // Each fill hides the premium badge. The caller must call showPremiumBadge afterwards to
        // show it.
        showPremiumBadge(null, null);
    }

    private void fillAdvertTitle(Ad ad) {
        SpannableTextBuilder titleText = new SpannableTextBuilder(this.advertTitle.getResources());

        List<String> titleLabels = ad.getTitleLabels();
        if (titleLabels != null) {
            for (String label : titleLabels) {
                // Each title label is drawn as a boxed tag in front of the title text.
                titleText.textRect(label,
                        itemView.getContext().getResources().getDimension(R.dimen.text0),
                        dpToPx(1), dpToPx(4), dpToPx(2), 0xffEEF2F4, 0xff99B2BF
                );
            }
        }

        titleText.text(ad.getTitle());

        if (advertTitle != null) {
            advertTitle.setText(titleText.build());
        }
    }

    private float dpToPx(int dp) {
        return DP.toPx(itemView.getContext(), dp);
    }

    @Override
    public void showPremiumBadge(@Nullable PremiumBadgeParams badgeParams, @Nullable String statusText) {

        if (premiumBadge != null) {
            if (badgeParams != null) {
                premiumBadge.setVisibility(View.VISIBLE);
                premiumBadge.setBadge(badgeParams.getAsideColor(), badgeParams.getBgColor(), badgeParams.getLabel(), badgeParams.getTextColor());
                // An empty or null status keeps the label set by setBadge.
                if (statusText != null && !statusText.isEmpty()) {
                    premiumBadge.setText(statusText);
                }
            } else {
                premiumBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showAdvertPaidBadge(@Nullable AdvertPaidInfo advertPaidInfo) {
        if (paidBadge != null) {
            if (advertPaidInfo != null) {
                paidBadge.setVisibility(View.VISIBLE);
                String text = advertPaidInfo.getText();
                if (text == null)
                    text = "Paid"; //default text
                paidBadge.setText(text);
                // An unknown or null icon type leaves 0, which removes any left drawable.
                int icon = 0;
                String type = advertPaidInfo.getIcon();
                if (type != null) {
                    switch (type) {
                        case "crown":
                            icon = R.drawable.ic_paid_crown;
                            break;
                        case "rocket":
                            icon = R.drawable.ic_paid_rocket;
                            break;
                    }
                }
                paidBadge.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            } else {
                paidBadge.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void updateAdvertStatus(Ad ad) {
        String status = ad.getStatus();
        if (status == null || status.isEmpty()) {
            advertStatus.setVisibility(View.GONE);
        } else {
            advertStatus.setText(status);
            advertStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showActionText(int actions) {
        //nop
    }


    /**
     * Needs the adapter created by setupImageGallery with full data. The pager position is mapped
     * back to an image index.
     */
    @Override
    public int getCurrentImageIndex() {
        return imagesAdapter.getImageIndex(imagesPager.getCurrentItem());
    }

    @Override
    public void resetCurrentImagePosition() {
        if (imagesPager != null && imagesAdapter != null) {
            // Pager positions and image indices need not match, so image 0 is converted through
            // the adapter.
            int pos = imagesAdapter.getAdapterPosition(0);
            // The item is set both before and after attaching the adapter so the pager ends on the
            // first image, whatever position it held.
            imagesPager.setCurrentItem(pos, false);
            imagesPager.setAdapter(imagesAdapter);
            imagesPager.setCurrentItem(pos, false);
            if (imagesPageIndicator != null) {
                // The indicator gets the image index 0, not the pager position.
                imagesPageIndicator.onPageSelected(0, imagesAdapter.getImagesCount());
            }
        }
    }

    public ImageLoader getImageLoader(Context ctx) {
        // Created once per holder and reused by later setupImageGallery calls.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(ctx, 1, true).withErrorLogger(JijiApp.app().getApi()).withSeparateDownload();
        }
        return imageLoader;
    }

    public int getImageBestSize(Context ctx) {
        // Read from resources on first use and cached while positive.
        if (imageBestSize <= 0) {
            imageBestSize = ctx.getResources().getDimensionPixelSize(R.dimen.gallery_height);
        }
        return imageBestSize;
    }

    @Override
    public void setupImageGallery(final Context ctx, final Ad ad, View.OnClickListener selectHandler) {

        if (!ad.hasImages() || imagesPager == null) {

            // A preview is already showing in the loading block, so it is kept. Only the progress,
            // indicator and pager are hidden.
            if (loadingImageBlock != null && loadingImageBlock.getVisibility() == View.VISIBLE) {
                if (loadingProgress != null) loadingProgress.setVisibility(View.GONE);
                if (imagesPageIndicator != null) imagesPageIndicator.setVisibility(View.GONE);
                if (imagesPager != null) imagesPager.setVisibility(View.GONE);

            } else {
                // No preview is showing, so the whole gallery area is collapsed.
                if (loadingImageBlock != null) loadingImageBlock.setVisibility(View.GONE);
                if (imagesPager != null) imagesPager.setVisibility(View.GONE);
                if (galleryContainer != null) galleryContainer.setVisibility(View.GONE);
                if (imagesPageIndicator != null) imagesPageIndicator.setVisibility(View.GONE);
            }

            return;
        }

        final List<String> imageUrls = ad.getImageUrls();

        ImageLoader imageLoader = getImageLoader(ctx);
        // Partial data shows only the first image as a preview. The pager is created once full
        // data arrives.
        if (!ad.isFullData()) {

            if (loadingImageBlock != null) {
                loadingImageBlock.setVisibility(View.VISIBLE);
                imageLoader.loadImageUrl(imageUrls.get(0), loadingImage, ImageView.ScaleType.CENTER_CROP, R.drawable.empty_px, ImageView.ScaleType.CENTER_INSIDE, getImageBestSize(ctx));
                // INVISIBLE rather than GONE, so the pager keeps its layout space.
                imagesPager.setVisibility(View.INVISIBLE);
            }

        } else {

            imageLoader.setFadeAfterDownload(false, true);
            imageLoader.setShowStubImageWhileDownloading(false);

            // The weak reference keeps a pending download from holding this holder. The callback
            // does nothing once the holder is collected.
            final WeakReference<AdvertInfoViewHolder> vhRef = new WeakReference<>(this);
            imageLoader.cacheImage(imageUrls.get(0),
                    getImageBestSize(ctx),
                    System.currentTimeMillis() + 10000,
                    () -> {
                        try {
                            AdvertInfoViewHolder vh = vhRef.get();
                            if (vh == null) return;

                            if (vh.loadingImageBlock != null) {
                                ViewCompat.animate(vh.loadingImageBlock)
                                        .alpha(0)
                                        .setDuration(500)
                                        .setListener(new ViewPropertyAnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(View view) {
                                                view.setVisibility(View.GONE);
                                            }
                                        })
                                        .start();
                            }

                            int defPos = vh.imagesAdapter.getAdapterPosition(0);
                            vh.imagesPager.setCurrentItem(defPos, false);
                            vh.imagesPager.setAdapter(vh.imagesAdapter);     //привязываем адаптер
                            vh.imagesPager.setCurrentItem(defPos, false);    //возвращаемся на 0

                            if (Build.VERSION.SDK_INT >= 21)
                                vh.imagesPager.setNestedScrollingEnabled(imageUrls.size() > 1);

                            vh.imagesPageIndicator.setVisibility(imageUrls.size() > 1 ? View.VISIBLE : View.GONE);
                            vh.imagesPageIndicator.notifyDataSetChanged(0, imageUrls.size());
                            vh.imagesPager.setVisibility(View.VISIBLE);


                        } catch (Exception eee) {
                            // Any failure is only logged, so the pager may stay INVISIBLE.
                            eee.printStackTrace();
                        }
                    }
            );

            imagesAdapter = new ImageGalleryAdapter(imagesPager.getContext(),
                                                    imageUrls,
                                                    imageLoader,
                                                    getImageBestSize(ctx),
                                                    selectHandler);

            if (imageUrls.size() <= 1) {
                imagesAdapter.setupInifiniteScroll(imageUrls.size(), 0);
            }

            imagesPager.setVisibility(View.INVISIBLE);
            imagesPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // Reads the imagesAdapter field when the page is selected, so it uses the
                    // adapter current at that moment.
                    int imageIndex = imagesAdapter.getImageIndex(position);
                    if (imagesPageIndicator != null) {
                        imagesPageIndicator.onPageSelected(imageIndex, imageUrls.size());
                    }
                }
            });

            if (imagesPageIndicator != null) {
                imagesPageIndicator.adjustForPages(imageUrls.size());
                imagesPageIndicator.setOnItemClickListener(v -> {
                    // The indicator item's tag must hold an Integer image index. showImageAtIndex
                    // converts it to a pager position.
                    int position = (int) v.getTag();
                    showImageAtIndex(position);
                });
                // A single image needs no page indicator.
                if (imageUrls.size() <= 1) {
                    imagesPageIndicator.setVisibility(View.GONE);
                } else {
                    imagesPageIndicator.notifyDataSetChanged(0, imageUrls.size());
                    imagesPageIndicator.onPageSelected(0, imageUrls.size());
                }
            }
        }

        // Reached for both partial and full data. Only the no-image path keeps the container
        // hidden.
        if (galleryContainer != null) {
            galleryContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showImageAtIndex(int pos) {
        int adpos = imagesAdapter.getAdapterPosition(pos);
        imagesPager.setCurrentItem(adpos, true);
    }
}

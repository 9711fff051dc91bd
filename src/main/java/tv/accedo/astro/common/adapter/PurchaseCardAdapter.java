/*
 * Shows one purchase tab as a list: a tier description row followed by product cards, some of
 * which offer an SMS option. getItemViewType picks the row type from each item's runtime class.
 * onBindViewHolder fills the texts, shows a divider on inner rows, attaches throttled click
 * streams that forward to PurchaseCardListener, and sets the buy button's state from
 * PurchaseCardInfo. setItems replaces the whole list and refreshes every row.
 */
package tv.accedo.astro.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding.view.RxView;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import tv.accedo.astro.common.model.iab.PurchaseCardInfo;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.IABCustomTextView;
import tv.accedo.astro.repository.AuthRepository;

public class PurchaseCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_SMS_PURCHASE_CARD = 2;
    public static final int VIEW_TYPE_PRODUCT_PURCHASE_CARD = 1;
    public static final int VIEW_TYPE_TIER_DESCRIPTION = 3;
    /**
     * Returned only for positions past the end of the list, because every element is at least a
     * TabDescription. It inflates the normal card layout but nothing is bound to it.
     */
    public static final int VIEW_TYPE_PURCHASE_TABLE_NONE = 4;
    private List<PurchaseTabView.TabDescription> items = new ArrayList<>();
    private PurchaseCardListener listener = null;
    /**
     * Passed unchanged to StringUtils.describeSubscriptionEnd when a purchased card's description
     * is rewritten.
     */
    private String currency = "";

    public PurchaseCardAdapter(PurchaseCardListener listener, String currency) {
        this.listener = listener;
        this.currency = currency;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_TIER_DESCRIPTION:
                holder = new DescriptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iab_description_item, parent, false));
                break;

            case VIEW_TYPE_PRODUCT_PURCHASE_CARD:
                holder = new NormalItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iab_normal_item, parent, false));
                break;
            case VIEW_TYPE_SMS_PURCHASE_CARD:
                holder = new SmsItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iab_sms_item, parent, false));
                break;
            case VIEW_TYPE_PURCHASE_TABLE_NONE:
            default:
                holder = new NormalItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iab_normal_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.size() > position) {
            // The order matters because SmsPurchaseCard extends ProductPurchaseCard, which extends
            // TabDescription. Testing a parent class first would render SMS cards as plain product
            // cards and product cards as descriptions.
            if (items.get(position) instanceof PurchaseTabView.SmsPurchaseCard) {
                return VIEW_TYPE_SMS_PURCHASE_CARD;
            } else if (items.get(position) instanceof PurchaseTabView.ProductPurchaseCard) {
                return VIEW_TYPE_PRODUCT_PURCHASE_CARD;
            } else if (items.get(position) instanceof PurchaseTabView.TabDescription) {
                return VIEW_TYPE_TIER_DESCRIPTION;
            } else {
                return VIEW_TYPE_PURCHASE_TABLE_NONE;
            }
        } else {
            return VIEW_TYPE_PURCHASE_TABLE_NONE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case VIEW_TYPE_PRODUCT_PURCHASE_CARD:
                PurchaseTabView.ProductPurchaseCard card = (PurchaseTabView.ProductPurchaseCard) items.get(position);
                NormalItemViewHolder cardViewHolder = (NormalItemViewHolder) holder;
                cardViewHolder.titleText.setText(card.getName());
                cardViewHolder.descriptionText.setText(card.getDescription());
                cardViewHolder.buyButton.setText(card.getButtonText());
                // Only rows strictly between the first and last get the divider (see isInnerItem).
                cardViewHolder.underline.setVisibility(isInnerItem(position) ? View.VISIBLE : View.GONE);
                bindClickListener(cardViewHolder.buyButton, card.getCardInfo(), false);
                updateBuyButton(cardViewHolder.buyButton, cardViewHolder.descriptionText, card.getCardInfo());
                break;
            case VIEW_TYPE_SMS_PURCHASE_CARD:
                PurchaseTabView.SmsPurchaseCard smsPurchaseCard = (PurchaseTabView.SmsPurchaseCard) items.get(position);
                SmsItemViewHolder smsCardViewHolder = (SmsItemViewHolder) holder;
                smsCardViewHolder.titleText.setText(smsPurchaseCard.getName());
                smsCardViewHolder.descriptionText.setText(smsPurchaseCard.getDescription());
                smsCardViewHolder.buyButton.setText(smsPurchaseCard.getButtonText());
                smsCardViewHolder.smsDescription.setText(smsPurchaseCard.getSmsHelp());
                smsCardViewHolder.underline.setVisibility(isInnerItem(position) ? View.VISIBLE : View.GONE);
                bindClickListener(smsCardViewHolder.buyButton, smsPurchaseCard.getCardInfo(), false);
                // The SMS button uses the same card info but routes to onHelpRequested instead of
                // a purchase.
                bindClickListener(smsCardViewHolder.smsButton, smsPurchaseCard.getCardInfo(), true);
                updateBuyButton(smsCardViewHolder.buyButton, smsCardViewHolder.descriptionText, smsPurchaseCard.getCardInfo());
                break;
            case VIEW_TYPE_TIER_DESCRIPTION:
                PurchaseTabView.TabDescription description = items.get(position);
                DescriptionViewHolder descriptionViewHolder = (DescriptionViewHolder) holder;
                descriptionViewHolder.tierText.setText(description.getDescription());
                break;

        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Has three outcomes. Disabled and purchased shows the purchased look and may replace the
     * description with subscription-end text. Disabled and not purchased shows the purchasable
     * look but turns the button off. Anything else is purchasable and enabled. Enabled is set
     * explicitly in both purchasable branches because holders are reused between cards.
     */
    private void updateBuyButton(IABCustomTextView buyButton, CustomTextView descriptionText, PurchaseCardInfo purchaseCardInfo) {
        if (buyButton == null) {
            return;
        }

        if (purchaseCardInfo.isDisabled()) {
            if (purchaseCardInfo.isPurchased()) {
                buyButton.showPurchasedState();
                if (descriptionText != null && purchaseCardInfo.getProductEntry() != null && purchaseCardInfo.getProductEntry().getProductId() != null) {
                    final String productId = purchaseCardInfo.getProductEntry().getProductId();
                    String result = StringUtils.describeSubscriptionEnd(AuthRepository.getInstance().findProductPurchase(productId), currency);
                    // A null or empty result keeps the card's own description.
                    if (result != null && !result.equals("")) {
                        descriptionText.setText(result);
                    }
                }
            } else {
                buyButton.showPurchasableState();
                buyButton.setEnabled(false);
            }
        } else {
            buyButton.showPurchasableState();
            buyButton.setEnabled(true);
        }
    }

    /**
     * True only for positions after the first and before the last. With 4 items, positions 1 and 2
     * are inner, while 0 (the description row) and 3 are not. With 2 items, position 1 is last and
     * so not inner.
     */
    private boolean isInnerItem(int position) {
        boolean result = position >= 1;
        if (position == items.size() - 1) {
            result = false;
        }
        return result;
    }


    /**
     * Keeps the given list itself and redraws every row.
     */
    public void setItems(List<PurchaseTabView.TabDescription> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * With no listener, requests are dropped.
     */
    private void onPurchaseRequested(PurchaseCardInfo purchaseCardInfo) {
        if (listener != null) {
            listener.onPurchaseRequested(purchaseCardInfo);
        }
    }

    private void onHelpRequested(PurchaseCardInfo purchaseCardInfo) {
        if (listener != null) {
            listener.onHelpRequested(purchaseCardInfo);
        }
    }

    /**
     * throttleFirst passes the first tap and drops further taps within the next 500 ms, which
     * stops double purchase requests. Events are handled on the main thread, and exceptions from
     * the listener are swallowed.
     */
    private void bindClickListener(View view, final PurchaseCardInfo purchaseCardInfo, final boolean helpRequested) {
        RxView.clicks(view)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        try {
                            if (helpRequested) {
                                onHelpRequested(purchaseCardInfo);
                            } else {
                                onPurchaseRequested(purchaseCardInfo);
                            }
                        } catch (Exception e) {
                        }

                    }
                });
    }

    public class DescriptionViewHolder extends RecyclerView.ViewHolder {
        protected CustomTextView tierText;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            tierText = (CustomTextView) itemView.findViewById(R.id.iab_tier_description_text);
            tierText.applyTierStyle();
        }
    }

    public class NormalItemViewHolder extends RecyclerView.ViewHolder {
        protected CustomTextView titleText;
        protected CustomTextView descriptionText;
        protected IABCustomTextView buyButton;
        protected View underline;


        public NormalItemViewHolder(View itemView) {
            super(itemView);
            titleText = (CustomTextView) itemView.findViewById(R.id.iab_item_title_text);
            descriptionText = (CustomTextView) itemView.findViewById(R.id.iab_item_description_text);
            buyButton = (IABCustomTextView) itemView.findViewById(R.id.iab_buy_btn);
            underline = itemView.findViewById(R.id.underLineView);

            titleText.applyPrimaryStyle();
            descriptionText.applySecondaryStyle();
            buyButton.applyPrimaryStyle();
        }
    }

    /**
     * The super constructor looks up and styles the title, description, buy button and underline.
     * The SMS layout must therefore contain those ids as well as its own SMS button and text.
     */
    public class SmsItemViewHolder extends NormalItemViewHolder {
        protected IABCustomTextView smsButton;
        protected CustomTextView smsDescription;


        public SmsItemViewHolder(View itemView) {
            super(itemView);
            smsButton = (IABCustomTextView) itemView.findViewById(R.id.iab_sms_btn);
            smsDescription = (CustomTextView) itemView.findViewById(R.id.iab_sms_item_description_text);
            smsButton.applyPrimaryStyle();
            smsDescription.applySecondaryStyle();
        }
    }

    /**
     * onPurchaseRequested comes from a card's buy button, and onHelpRequested from an SMS card's
     * SMS button.
     */
    public interface PurchaseCardListener {
        void onPurchaseRequested(PurchaseCardInfo purchaseCardInfo);

        void onHelpRequested(PurchaseCardInfo purchaseCardInfo);
    }
}

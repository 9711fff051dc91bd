/*
 * Supplies TabViewsLayout with one tab per purchase tier of a PurchaseTable. setTable stores the
 * table and rebuilds the tier titles, notifying the layout. createTabView then inflates a card
 * list for the tab at that position and fills a PurchaseCardAdapter with the tab's description and
 * product cards. The inner classes TabDescription, ProductPurchaseCard and SmsPurchaseCard form
 * the item hierarchy the card adapter switches on. Product cards read this view's translated
 * button text.
 */
package tv.accedo.astro.common.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.accedo.astro.common.model.iab.PurchaseCardInfo;
import tv.accedo.astro.common.model.iab.PurchaseTab;
import tv.accedo.astro.common.model.iab.PurchaseTable;
import tv.accedo.astro.common.view.TabViewsLayout;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;
import tv.accedo.astro.tablisting.TabItem;

public class PurchaseTabView extends TabViewsLayout.TabViewsAdapter {

    /**
     * Starts empty, so getTabCount is 0 until setTable is given a table with tabs.
     */
    private List<TabItem> tierItems = Collections.EMPTY_LIST;
    private PurchaseTable purchaseTable = null;
    private PurchaseCardAdapter.PurchaseCardListener listener = null;
    private String cycleEndDateText = "";
    private LocalizedStringProvider stringProvider;
    private String iapButtonText = "";

    public PurchaseTabView(PurchaseCardAdapter.PurchaseCardListener listener, LocalizedStringProvider stringProvider) {
        this.listener = listener;
        this.stringProvider = stringProvider;
    }

    @Override
    public int getTabCount() {
        return tierItems.size();
    }

    @Override
    public View createTabView(LayoutInflater inflater, ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.iab_tab_listing, container, false);
        RecyclerView cardList = (RecyclerView) view.findViewById(R.id.iab_product_list);
        // Both texts are re-translated on each tab creation. The button text must be set before
        // the adapter binds, because ProductPurchaseCard.getButtonText reads it.
        cycleEndDateText = translate(container.getResources().getString(R.string.txtPlanDescriptionCycleEndDate));
        iapButtonText = translate(container.getResources().getString(R.string.txtIapPurchaseBtn));
        PurchaseCardAdapter adapter = new PurchaseCardAdapter(listener,cycleEndDateText);
        // A one-column grid where every item spans 1, which lays the cards out as a plain vertical
        // list.
        GridLayoutManager manager = new GridLayoutManager(container.getContext(), 1, GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        cardList.setLayoutManager(manager);
        adapter.setItems(buildTabItems(purchaseTable,position));
        cardList.setAdapter(adapter);
        return view;
    }

    /**
     * Puts the tab description first, then one card per product. Products without an entry or a
     * title are skipped. Any exception, such as a null table or an out-of-range position, stops
     * the loop and returns what was built.
     */
    private List<TabDescription> buildTabItems(PurchaseTable table, int position) {
        List<TabDescription> items = new ArrayList<>();
        try {
            PurchaseTab tab = table.getTabs().get(position);
            items.add(new TabDescription(tab.getTabDescription()));
            for (PurchaseCardInfo cardInfo : tab.getTabProducts()) {
                if (cardInfo == null || cardInfo.getProductEntry() == null || cardInfo.getProductEntry().getTitle() == null) {
                    continue;
                }
                if (cardInfo.isSMSItem()) {
                    items.add(new SmsPurchaseCard(cardInfo));
                } else {
                    items.add(new ProductPurchaseCard(cardInfo));
                }
            }
        } catch (Exception e) {
            // items built before the failure are still returned
        }
        return items;
    }

    /**
     * A null or empty table leaves the previous tiers in place and sends no notification. Null
     * tabs are skipped, and each remaining tab's tier text becomes a tab title.
     */
    private void buildTiers(PurchaseTable table) {
        if (table == null || table.getTabs() == null || table.getTabs().size() <= 0) {
            return;
        }
        tierItems = new ArrayList<>();
        for (PurchaseTab tab : table.getTabs()) {
            if (tab == null) {
                continue;
            }
            tierItems.add(new TabItem(tab.getTabTier().getText()));
        }
        notifyTabsChanged();
    }

    @Override
    public void onTabSelected(int position) {

    }

    public void setTable(PurchaseTable purchaseTable) {
        this.purchaseTable = purchaseTable;
        buildTiers(purchaseTable);
    }

    @Override
    public String getTabTitle(int position) {
        return tierItems.get(position).getTitle();
    }

    /**
     * Returns an empty string when no provider was given.
     */
    public String translate(String iabProductDescription) {
        if (stringProvider != null) {
            return stringProvider.translate(iabProductDescription);
        }
        return "";
    }

    public PurchaseTable getTable() {
        return purchaseTable;
    }

    public class SmsPurchaseCard extends ProductPurchaseCard {

        public SmsPurchaseCard(PurchaseCardInfo sms) {
            super(sms);
        }

        public String getSmsHelp() {
            return cardInfo.getProductEntry().getSmsHelp();
        }
    }

    public class ProductPurchaseCard extends TabDescription {
        PurchaseCardInfo cardInfo = null;

        public ProductPurchaseCard(PurchaseCardInfo purchaseCardInfo) {
            // Reads the product entry at construction. buildTabItems only creates cards whose
            // entry is non-null.
            super(purchaseCardInfo.getProductEntry().getDescription());
            cardInfo = purchaseCardInfo;
        }

        public String getName() {
            return cardInfo.getProductEntry().getName();
        }

        /**
         * External-link cards show the translated purchase text. Otherwise the store price from
         * the SKU details is shown, or an empty string when there are none.
         */
        public String getButtonText() {
            if (cardInfo.isExternalLink()) {
                return iapButtonText;
            }
            if (cardInfo.getSkuDetails() != null) {
                return cardInfo.getSkuDetails().getPrice();
            }
            return "";
        }

        public PurchaseCardInfo getCardInfo() {
            return cardInfo;
        }
    }

    public class TabDescription {
        String description = "";

        public TabDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }


}

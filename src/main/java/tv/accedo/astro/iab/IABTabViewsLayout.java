/*
 * Tab strip for purchase choices. When given a PurchaseTabView adapter, it tints the selection
 * indicator with each tab's tier colour, selects the first tab and then the pre-selected tier's
 * tab, and shows a top divider only when there are two or more tabs. Any other adapter goes
 * straight to TabViewsLayout unchanged. The selection listener and setPreSelectedTab share the
 * purchaseTable field, which is set before the tabs are built.
 */
package tv.accedo.astro.iab;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.adapter.PurchaseTabView;
import tv.accedo.astro.common.model.iab.PurchaseTab;
import tv.accedo.astro.common.model.iab.PurchaseTable;
import tv.accedo.astro.common.view.TabViewsLayout;

public class IABTabViewsLayout extends TabViewsLayout {
    @BindView(R.id.topLineView)
    View topLineView;

    /**
     * Null until a PurchaseTabView adapter arrives; the tab listener reads it on every selection.
     */
    private PurchaseTable purchaseTable = null;

    /**
     * Every constructor calls setFixedWidth(true), so the setting holds whichever constructor the
     * inflater uses.
     */
    public IABTabViewsLayout(Context context) {
        super(context);
        setFixedWidth(true);
    }

    public IABTabViewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFixedWidth(true);
    }

    public IABTabViewsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFixedWidth(true);
    }

    @Override
    public void setTabViewsAdapter(TabViewsAdapter tabViewsAdapter) {
        if(!(tabViewsAdapter instanceof PurchaseTabView)){
            super.setTabViewsAdapter(tabViewsAdapter);
        }
        else {
            purchaseTable = ((PurchaseTabView)tabViewsAdapter).getTable();

            // Tints the tab indicator with the colour of the selected tier
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if(tab == null)return;
                    if(purchaseTable !=null && purchaseTable.getTabs().size()>=tab.getPosition()){
                        try{
                            int position = tab.getPosition();
                            // A tab whose tier or colour is missing or unparsable throws inside
                            // the try; the exception is swallowed and the indicator keeps its
                            // previous colour.
                            String color =  purchaseTable.getTabs().get(position).getTabTier().getColor();
                            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(color));
                        }catch (Exception ex){

                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                // Delegates to onTabSelected, so the tier tint is applied again for this callback
                // too.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    onTabSelected(tab);
                }
            });

            // The listener is installed before the superclass builds the tabs, so the selections
            // that follow fire it and tint the indicator.
            super.setTabViewsAdapter(tabViewsAdapter);

            // Selecting tab 0 first means a tab stays selected when no tier matches the
            // pre-selection.
            if(tabLayout.getTabCount()>0)
                tabLayout.getTabAt(0).select();
            setPreSelectedTab(purchaseTable);

            if(tabLayout.getTabCount()>1){
                showTopLine();
            }
            else{
                hideTopLine();
            }
        }
    }

    /**
     * Selects the tab whose tier key equals the pre-selected tier's key, using list position as
     * tab index: with tabs [Basic, Plus, Max] and Plus pre-selected, index 1 is selected. Every
     * tab is scanned, so with repeated keys the last match ends up selected.
     */
    private void setPreSelectedTab(PurchaseTable table){
        if(table == null
                || table.getTabs() == null
                || table.getPreSelectedTier() == null)
            return;
        int counter = 0;
        for(PurchaseTab tab : table.getTabs()){
            if(tab.getTabTier()!= null && tab.getTabTier().getKey().equals(table.getPreSelectedTier().getKey())){
                if(counter <= tabLayout.getTabCount())
                    tabLayout.getTabAt(counter).select();
            }
            counter++;
        }
    }

    private void hideTopLine(){
        if(topLineView!=null){
            topLineView.setVisibility(View.GONE);
        }
    }

    private void showTopLine(){
        if(topLineView!=null){
            topLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Supplies the IAB layout, which holds the topLineView bound in IABTabViewsLayout_ViewBinding.
     */
    @Override
    public int getTabLayout(){
        return R.layout.iab_tabbed_content_layout;
    }
}

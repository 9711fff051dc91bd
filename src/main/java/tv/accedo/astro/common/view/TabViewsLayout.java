package tv.accedo.astro.common.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

/**
 * Tab strip over a pager whose pages are plain views made by a TabViewsAdapter. Subclasses may add
 * their own content above the tabs through getTabLayout; it is inflated and bound first.
 */
public class TabViewsLayout extends LinearLayout {

    protected TabLayout tabLayout;
    protected ViewPager pager;
    private TabViewsAdapter tabViewsAdapter;
    private final TabPagerAdapter pagerAdapter = new TabPagerAdapter();

    public TabViewsLayout(Context context) {
        super(context);
        init();
    }

    public TabViewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabViewsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        if (getTabLayout() != 0) {
            LayoutInflater.from(getContext()).inflate(getTabLayout(), this, true);
        }
        tabLayout = new TabLayout(getContext());
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pager = new ViewPager(getContext());
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (tabViewsAdapter != null) {
                    tabViewsAdapter.onTabSelected(position);
                }
            }
        });
        ButterKnife.bind(this);
    }

    /**
     * Layout inflated above the tabs; 0 means none. Called from the constructor, so it must
     * return a constant.
     */
    public int getTabLayout() {
        return 0;
    }

    /**
     * With true every tab gets the same width; otherwise the strip scrolls.
     */
    public void setFixedWidth(boolean fixedWidth) {
        tabLayout.setTabMode(fixedWidth ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
    }

    public void setTabViewsAdapter(TabViewsAdapter tabViewsAdapter) {
        this.tabViewsAdapter = tabViewsAdapter;
        tabViewsAdapter.layout = this;
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        pagerAdapter.notifyDataSetChanged();
    }

    public ViewPager getPager() {
        return pager;
    }

    /**
     * Supplies the tabs: their count, titles and page views.
     */
    public abstract static class TabViewsAdapter {
        private TabViewsLayout layout;

        public abstract int getTabCount();

        public abstract String getTabTitle(int position);

        public abstract View createTabView(LayoutInflater inflater, ViewGroup container, int position);

        /**
         * Called when a tab's page view is removed from the pager.
         */
        public void onTabDestroyed(int position) {
        }

        public void onTabSelected(int position) {
        }

        /**
         * Rebuilds the tabs and pages after the count or titles changed.
         */
        public void notifyTabsChanged() {
            if (layout != null) {
                layout.pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabViewsAdapter != null ? tabViewsAdapter.getTabCount() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = tabViewsAdapter.createTabView(LayoutInflater.from(container.getContext()), container, position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            tabViewsAdapter.onTabDestroyed(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabViewsAdapter.getTabTitle(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}

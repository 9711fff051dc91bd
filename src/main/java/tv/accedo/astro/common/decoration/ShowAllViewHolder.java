/*
 * Holder for a "show all" link whose label and target depend on menuType. Clicking the text view
 * opens the MOVIES side-menu page for menuType 0, or the TVSHOW page for 1 or 2, through
 * NavigationRouter. The fragment's activity must be a BaseNavigationActivity for the cast to
 * succeed. updateText fills the label from CmsService, keyed by a string resource.
 */
package tv.accedo.astro.common.decoration;

import android.view.View;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.service.config.CmsService;

public class ShowAllViewHolder<T> extends ItemViewHolder<T>{
    private CustomTextView showAllText;
    private int menuType;
    private BaseFragment fragment;

    public ShowAllViewHolder(View itemView, final int menuType, BaseFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        this.menuType = menuType;
        showAllText = (CustomTextView) itemView.findViewById(R.id.show_all);
        showAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other menuType value makes the click do nothing.
                if (menuType == 0) {
                    NavigationRouter.openPageInNavigation((BaseNavigationActivity) ShowAllViewHolder.this.fragment.getActivity(), SideMenuElement.MenuPage.MOVIES.getPath());
                } else if (menuType == 1 || menuType == 2) {
                    NavigationRouter.openPageInNavigation((BaseNavigationActivity) ShowAllViewHolder.this.fragment.getActivity(), SideMenuElement.MenuPage.TVSHOW.getPath());
                }
            }
        });
        // This turns off only the root view's select and deselect notifications; the show_all text
        // view keeps its own click listener set above.
        setClickable(false);
    }

    public void updateText() {
        String text;
        // Every menuType other than 0 gets the TV shows label, including values whose click does
        // nothing.
        if (menuType == 0)
            text = CmsService.getInstance().getString(showAllText.getContext().getString(R.string.txtShowAllMovies));
        else
            text = CmsService.getInstance().getString(showAllText.getContext().getString(R.string.txtShowAllTvShows));
        showAllText.setText(text);
    }
}

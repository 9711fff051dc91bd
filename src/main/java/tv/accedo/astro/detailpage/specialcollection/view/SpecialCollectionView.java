package tv.accedo.astro.detailpage.specialcollection.view;

import java.util.List;

import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.view.BaseView;
import tv.accedo.astro.common.viewholder.ShowMoreViewHolder;
import tv.accedo.astro.detailpage.specialcollection.WatchTrailerListener;

/**
 * The view for the special collection page
 * Note: this is an abstract view implemented for phone and tablet
 */
public interface SpecialCollectionView extends BaseView {

    /**
     * Set the header product
     */
    void setProduct(Product product);

    /**
     * Set the list of programs
     */
    void setPrograms(List<BaseProgram> programs);

    /**
     * Set the show more listener
     */
    void setShowMoreListener(ShowMoreViewHolder.OnShowMoreListener listener);

    /**
     * Set the special collection listener
     */
    void setSpecialCollection(WatchTrailerListener listener);

    /**
     * Set if this is featured collection
     */
    void setFeatured(boolean featured);

    /**
     * Set the show more button state
     */
    void setShowMoreState(boolean show, boolean loading);

    /**
     * Set the other special collection of the page
     */
    void setSection(String sectionTitle, List<Product> items);

    /**
     * Set the loading state of the page
     */
    void setLoading(boolean value);
}

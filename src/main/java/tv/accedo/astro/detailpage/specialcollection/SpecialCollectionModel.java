/*
 * Holds the state of one special collection page: the product, the programs loaded so far, and the
 * title and list of other collections. Programs are paged by offset in steps of pageSize (10).
 * totalCount comes from the size of the product's scopes, and hasMorePrograms compares the offset
 * with it.
 */
package tv.accedo.astro.detailpage.specialcollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Product;

public class SpecialCollectionModel {
    private Product product;
    /**
     * Mutable list returned by reference from getPrograms, so the caller sees later appends
     * without fetching it again.
     */
    private List<BaseProgram> programs = new ArrayList<>();
    private String otherTitle;
    private List<Product> otherProducts = Collections.emptyList();
    private int offset = 0;
    private int pageSize = 10;
    private int totalCount;

    public SpecialCollectionModel() {
        totalCount = 0;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
        // If scopes is null, totalCount stays 0 and hasMorePrograms is false from the start.
        if (this.product.getScopes() != null) totalCount = this.product.getScopes().size();
    }

    public List<BaseProgram> getPrograms() {
        return programs;
    }

    public String getOtherTitle() {
        return otherTitle;
    }

    public void setOtherTitle(String otherTitle) {
        this.otherTitle = otherTitle;
    }

    public List<Product> getOtherProducts() {
        return otherProducts;
    }

    public void setOtherProducts(List<Product> otherProducts) {
        this.otherProducts = otherProducts;
    }

    public void appendPrograms(List<BaseProgram> programs) {
        // The offset grows by a full page even when fewer programs, or null, come back, so it
        // counts requests rather than items. With 23 scopes, offsets go 10, 20, 30 and
        // hasMorePrograms answers true, true, false.
        offset += pageSize;
        if (programs != null) this.programs.addAll(programs);
    }

    public boolean hasMorePrograms() {
        // Offset and totalCount are compared directly. With 10 scopes, one page leaves the offset
        // at 10 and reports no more.
        return offset < totalCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getOffset() {
        return offset;
    }
}

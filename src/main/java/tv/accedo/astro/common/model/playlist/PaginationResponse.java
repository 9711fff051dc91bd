package tv.accedo.astro.common.model.playlist;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * One page of a list answer. The paging values come from the X-Page, X-Per-Page and X-Total
 * headers; json holds the raw body until the caller turns it into the list.
 */
public class PaginationResponse<T> {

    private List<T> list;
    private JsonElement json;
    private Integer total;
    private Integer perpage;
    private Integer currentPage;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public JsonElement getJson() {
        return json;
    }

    public void setJson(JsonElement json) {
        this.json = json;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getPerpage() {
        return perpage;
    }

    public void setPerpage(Integer perpage) {
        this.perpage = perpage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }
}

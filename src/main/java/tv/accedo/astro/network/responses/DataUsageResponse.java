/*
 * Top-level data usage reply holding the list of packages read from the packages key.
 */
package tv.accedo.astro.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataUsageResponse {
    @SerializedName("packages")
    private List<DataUsagePackage> packages;

    public List<DataUsagePackage> getPackages() {
        return packages;
    }
}

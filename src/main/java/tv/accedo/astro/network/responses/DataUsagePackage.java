/*
 * One data package: code, name, expiry date, remaining and maximum quota, and its list of
 * allowances. The quotas are boxed Doubles, so a missing key leaves them null rather than 0.
 * DataUsagePackageDeserializer fills the allowance list through setAllowanceList after the plain
 * parse.
 */
package tv.accedo.astro.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataUsagePackage {

    @SerializedName("soc_cd")
    private String soc_cd;

    @SerializedName("name")
    private String name;

    @SerializedName("expiry_date")
    private String expiry_date;

    @SerializedName("remaining_quota")
    private Double remaining_quota;

    @SerializedName("max_quota")
    private Double max_quota;

    @SerializedName("allowances")
    private List<DataUsageAllowance> allowances;

    public void setAllowanceList(List<DataUsageAllowance> allowances) {
        this.allowances = allowances;
    }

    public String getSoc_cd() {
        return soc_cd;
    }

    public String getName() {
        return name;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public Double getRemaining_quota() {
        return remaining_quota;
    }

    public Double getMax_quota() {
        return max_quota;
    }

    public List<DataUsageAllowance> getAllowances() {
        return allowances;
    }
}

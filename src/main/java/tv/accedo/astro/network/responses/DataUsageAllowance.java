/*
 * One allowance within a data package: its name, quota and remaining amount, all kept as strings
 * exactly as received.
 */
package tv.accedo.astro.network.responses;

public class DataUsageAllowance {

    private String name;
    private String quota;
    private String remaining;

    public String getName() {
        return name;
    }

    public String getQuota() {
        return quota;
    }

    public String getRemaining() {
        return remaining;
    }
}

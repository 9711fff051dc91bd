/*
 * Resolves hostnames for OkHttp through the dnsjava library. On the first lookup through an
 * instance it reads custom DNS servers from AppConfig and, if any are listed, replaces dnsjava's
 * process-wide default resolver with an ExtendedResolver that combines the previous default with
 * one SimpleResolver per server. Each lookup then returns the single address given by
 * Address.getByName.
 */
package tv.accedo.astro.network;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

import tv.accedo.astro.common.model.appgrid.CMS.CustomConfig;
import tv.accedo.astro.service.config.AppConfig;

public class CustomDnsResolver implements Dns {
    /**
     * Set before the setup work, so a setup that fails is not retried by this instance.
     */
    private boolean resolversInitialized;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        initResolvers();

        try {
            InetAddress inetAddress = Address.getByName(hostname);
            // Only one address is returned even when the host has several.
            return Collections.singletonList(inetAddress);
        } catch (UnknownHostException e) {
            throw e;
        }
    }

    private void initResolvers() {
        if (resolversInitialized) return;
        resolversInitialized = true;

        try {
            Resolver defaultResolver = Lookup.getDefaultResolver();
            CustomConfig customConfig = AppConfig.getInstance().getCustomConfig();
            List<String> customDnsServers = customConfig != null ? customConfig.getCustomDnsServers() : Collections.emptyList();

            if (customDnsServers != null && !customDnsServers.isEmpty()) {
                // Slot 0 keeps the existing default; with two configured servers the array has
                // three entries, and the servers go to slots 1 and 2 through index i - 1.
                Resolver[] resolvers = new Resolver[customDnsServers.size() + 1];
                resolvers[0] = defaultResolver;

                for (int i = 1; i < resolvers.length; i++) {
                    String dns = customDnsServers.get(i - 1);
                    SimpleResolver resolver = new SimpleResolver(dns);
                    resolvers[i] = resolver;
                }

                ExtendedResolver customResolver = new ExtendedResolver(resolvers);

                Lookup.setDefaultResolver(customResolver);
            }
        } catch (UnknownHostException e) {
            // A server name that cannot be resolved aborts the loop before setDefaultResolver, so
            // the previous default resolver stays in place.
            Log.w("DNS", "Couldn't initialize custom resolvers");
        }
    }
}

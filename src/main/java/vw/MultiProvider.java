/*
 * Picks a view from several sub-providers built from JSON, trying them in weighted random order
 * until one returns a non-null view. Each call works on a copy of the list and drops each provider
 * that fails, so no provider is tried twice in one call, and null comes back when all of them
 * fail. Before running a provider that needs an IP, it may have the first SCMProvider fetch one,
 * throttled by lastIPTry.
 */
package vw;

import android.content.Context;

import cmn.AppProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiProvider extends ViewProvider {
	public static final String PROVIDER_CONFIG = "pconf";
	public static final String PROVIDER_WEIGHT = "pw";
	
	private List<ProviderSettings> subProviders = new ArrayList<ProviderSettings>();

	protected MultiProvider(Context context) {
		super(context);
	}

	public SCMView.ViewResult getNewView(AppProperties parameters) {
		List<ProviderSettings> provider_copy = new ArrayList<ProviderSettings>(subProviders);
		while (provider_copy.size() > 0) {
			// pick a weighted random subprovider
			double totalWeight = 0;
			for (ProviderSettings s : provider_copy) totalWeight += s.weight;
			// Subtracts normalised weights in turn. For example, weights 1 and 3 give shares 0.25
			// and 0.75, so p=0.3 leaves 0.05 after index 0, goes negative at index 1 and picks
			// that index.
			double p = Math.random();
			int i;
			for (i = 0; i < provider_copy.size(); ++i) {
				p -= provider_copy.get(i).weight / totalWeight;
				if (p < 0) break;
			}
			// Clamps the index when rounding leaves p non-negative after the last share.
			if (i >= provider_copy.size()) i = provider_copy.size() - 1;

			// An IP fetch runs only when no IP is known and the last try is more than six minutes
			// (360000 ms) old.
			if (provider_copy.get(i).provider.needsIP()) {
				// if it needs the IP address, first we need to make sure we have it
				if (getIp() == null && lastIPTry < System.currentTimeMillis() - 1000 * 60 * 6) {
					// generate IP by calling an SCM provider within this provider's subprovider
					for (int j = 0; j < provider_copy.size(); ++j) {
						// if there are more scmproviders, use the first available
						if (provider_copy.get(j).provider instanceof SCMProvider) {
							((SCMProvider)provider_copy.get(j).provider).getIP(parameters);
							lastIPTry = System.currentTimeMillis();
							break;
						} 
					}
				}				
			}
			
			SCMView.ViewResult vr = provider_copy.get(i).provider.getNewView(parameters);
			if (provider_copy.get(i).provider instanceof SCMProvider)
				lastIPTry = System.currentTimeMillis();
			if (vr != null) return vr;
			// With the failed provider gone, the next pass reweights over the providers that
			// remain.
			provider_copy.remove(i);
		}
		
		return null;
	}

	public void setPreferredColors(int foreground, int background) {
		for (ProviderSettings s : subProviders) {
			s.provider.setPreferredColors(foreground, background);
		}
	}

	@Override
	protected void configure(JSONObject jsonObject) throws JSONException {
		JSONArray weights = jsonObject.getJSONArray(PROVIDER_WEIGHT);
		JSONArray connectionDefinitions = jsonObject.getJSONArray(PROVIDER_CONFIG);
		// Weights and definitions pair by index, so a pconf array shorter than pw throws
		// JSONException.
		for (int i = 0; i < weights.length(); ++i) {
			ProviderSettings ps = new ProviderSettings();
			ps.provider = ViewProvider.getFromJSON(context, connectionDefinitions.getJSONObject(i));
			ps.weight = weights.getDouble(i);
			subProviders.add(ps);
		}
		super.configure(jsonObject);
	}

	@Override
	public boolean needsIP() {
		return false;
	}
	
	public long lastIPTry = 0;

	public static class ProviderSettings {
		double weight;
		ViewProvider provider;
	}
}

/*
 * Loads time-zone rules from a bundled asset: initializeProviders opens assetPath through the
 * Context's AssetManager, builds a TzdbZoneRulesProvider from the stream, closes the stream and
 * registers the provider with ZoneRulesProvider.
 */
package com.jakewharton.threetenabp;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

final class AssetsZoneRulesInitializer extends ZoneRulesInitializer {
  private final Context context;
  private final String assetPath;

  AssetsZoneRulesInitializer(Context context, String assetPath) {
    this.context = context;
    this.assetPath = assetPath;
  }

  @Override protected void initializeProviders() {
    TzdbZoneRulesProvider provider = null;
    InputStream is = null;
    try {
      is = context.getAssets().open(assetPath);
      provider = new TzdbZoneRulesProvider(is);
    } catch (IOException e) {
      // A missing or unreadable asset becomes an unchecked error naming the path, so assetPath "x"
      // gives "x missing from assets".
      throw new IllegalStateException(assetPath + " missing from assets", e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          // swallow
        }
      }
    }
    ZoneRulesProvider.registerProvider(provider);
  }
}

package com.jakewharton.threetenabp;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Reads TZDB time-zone rules from a file in the app's assets and registers them as a zone rules
 * provider.
 */
final class a extends ZoneRulesInitializer {
  private final Context c;
  private final String d;

  a(Context context, String fileName) {
    this.c = context;
    this.d = fileName;
  }

  @Override protected void initializeProviders() {
    TzdbZoneRulesProvider provider = null;
    InputStream is = null;
    try {
      is = c.getAssets().open(d);
      provider = new TzdbZoneRulesProvider(is);
    } catch (IOException e) {
      // A missing or unreadable asset is fatal. In that case nothing is registered.
      throw new IllegalStateException(d + " missing from assets", e);
    } finally {
      if (is != null) {
        try {
          // A failure to close is ignored. It does not undo a provider that was already built from
          // the stream.
          is.close();
        } catch (IOException e) {
          // swallow
        }
      }
    }
    ZoneRulesProvider.registerProvider(provider);
  }
}

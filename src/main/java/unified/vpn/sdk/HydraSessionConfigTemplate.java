/*
 * Supplies a Hydra template by returning the one the session config already carries; client info,
 * credentials and extras go unused.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Map;

public class HydraSessionConfigTemplate implements HydraTemplateSource {
    @Nullable
    @Override
    public String read(@NonNull ClientInfo clientInfo, @NonNull SessionConfig sessionConfig, @NonNull PartnerApiCredentials credentials, @NonNull Map<String, Object> extras) throws IOException {
        // A null template is passed through unchanged, with no fallback.
        return sessionConfig.getHydraTemplate();
    }
}

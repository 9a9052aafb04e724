package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Template source that ignores credentials and takes the template straight from the session
 * config.
 */
public class HydraSessionConfigTemplate implements HydraTemplateSource {
    @Nullable
    @Override
    public String read(@NonNull SessionConfig sessionConfig, @NonNull PartnerApiCredentials credentials) throws IOException {
        // May return null when the session config carries no Hydra template.
        return sessionConfig.getHydraTemplate();
    }
}

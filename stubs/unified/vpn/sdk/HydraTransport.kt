// Stand-in for the Hydra transport, its factory and its credentials source, which are not in these
// sources: they hold nothing; the registration and HydraApi only name their classes.
package unified.vpn.sdk

class HydraTransport

class HydraTransportFactory

class HydraCredentialsSource

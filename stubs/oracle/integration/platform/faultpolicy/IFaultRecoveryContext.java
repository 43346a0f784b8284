package oracle.integration.platform.faultpolicy;

/** Stand-in for the SOA engine's fault recovery context that it hands to a fault-policy action. */
public interface IFaultRecoveryContext {
}

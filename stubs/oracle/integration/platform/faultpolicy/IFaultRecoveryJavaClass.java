package oracle.integration.platform.faultpolicy;

/**
 * Stand-in for the SOA engine's fault-policy Java action type: the engine calls handleFault on a
 * fault and handleRetrySuccess when a retry succeeds.
 */
public interface IFaultRecoveryJavaClass {

    void handleRetrySuccess(IFaultRecoveryContext ctx);

    String handleFault(IFaultRecoveryContext ctx);
}

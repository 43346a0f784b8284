package com.collaxa.cube.engine.fp;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.integration.platform.faultpolicy.IFaultRecoveryContext;

/**
 * Stand-in for the SOA engine's BPEL fault recovery context: the faulted instance, its partner
 * link, the fault, and the instance's variables, which are kept so that a set value is read back.
 */
public class BPELFaultRecoveryContextImpl implements IFaultRecoveryContext {

    /** Stand-in for the BPEL fault: its qualified name and its message. */
    public static class Fault extends Exception {
        private final QName faultName;

        public Fault(QName faultName, String message) {
            super(message);
            this.faultName = faultName;
        }

        public QName getFaultName() {
            return faultName;
        }
    }

    private final String instanceId;
    private final String referenceName;
    private final Fault fault;
    private final Map<String, Object> variables = new HashMap<>();

    public BPELFaultRecoveryContextImpl(String instanceId, String referenceName, Fault fault) {
        this.instanceId = instanceId;
        this.referenceName = referenceName;
        this.fault = fault;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public Fault getFault() {
        return fault;
    }

    public Object getVariableData(String name) {
        return variables.get(name);
    }

    public void setVariableData(String name, Object value) {
        variables.put(name, value);
    }
}

/*
 * Holds the string fields of one BAM record as a plain mutable bean, with no validation or
 * parsing. SendSensorInfo.getInfo fills it from the child elements of the BPEL variable.
 * handleFault then overwrites codeError and typeError, and publishToBam reads the record back to
 * build the outgoing XML. Any field can be null when its element was missing or empty.
 */
package com.caldetra.attip.cfm.sendjms;

/** Information about the Data Object Instance for BAM **/
public class DataObjectVO {
    private String integrationFlow;
    private String serviceName;
    private String type;
    private String subType;
    /**
     * publishToBam ignores this value and always emits the status Error.
     */
    private String status;
    /**
     * Kept as the raw element text, with no date parsing or format check. getInfo fills this field
     * and lastUpdate, but publishToBam never writes either back out.
     */
    private String creationDate;
    private String lastUpdate;
    private String system;
    private String instanceID;
    /**
     * publishToBam emits fresh timestamps for ErrorCD and ErrorFD rather than this value or
     * errorFD.
     */
    private String errorCD;
    private String errorFD;
    private String typeError;
    private String codeError;
    private String typeOfService;
    /**
     * handleFault treats exactly "0" (ignoring case) as a first error, and any other value,
     * including null, as a repeat. The flip to 1 happens in the XML variable, not in this field.
     */
    private String flagExistError; // 0= no Error, 1= Error

    @Override
    public String toString(){

        String msg="";

        if (integrationFlow!=null)
            msg+= " - integrationFlow: " + integrationFlow+"\n";

        if (serviceName!=null)
            msg+= " - serviceName: " + serviceName+"\n";

        if (type!=null)
            msg+= " - type: " + type+"\n";

        if (subType!=null)
            msg+= " - subType: " + subType+"\n";

        if (status!=null)
            msg+= " - status: " + status+"\n";

        if (creationDate!=null)
            msg+= " - creationDate: " + creationDate+"\n";

        if (lastUpdate!=null)
            msg+= " - lastUpdate: " + lastUpdate+"\n";

        if (system!=null)
            msg+= " - system: " + system+"\n";

        if (instanceID!=null)
            msg+= " - instanceID: " + instanceID+"\n";

        if (errorCD!=null)
            msg+= " - errorCD: " + errorCD+"\n";

        if (errorFD!=null)
            msg+= " - errorFD: " + errorFD+"\n";

        if (typeError!=null)
            msg+= " - typeError: " + typeError+"\n";

        if (codeError!=null)
            msg+= " - codeError: " + codeError+"\n";

        if (typeOfService!=null)
            msg+= " - typeOfService: " + typeOfService+"\n";

        if (flagExistError!=null)
            msg+= " - flagExistError: " + flagExistError+"\n";


        return msg;
    }

    public void setIntegrationFlow(String integrationFlow) {
        this.integrationFlow = integrationFlow;
    }

    public String getIntegrationFlow() {
        return integrationFlow;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubType() {
        return subType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getSystem() {
        return system;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public void setErrorCD(String errorCD) {
        this.errorCD = errorCD;
    }

    public String getErrorCD() {
        return errorCD;
    }

    public void setErrorFD(String errorFD) {
        this.errorFD = errorFD;
    }

    public String getErrorFD() {
        return errorFD;
    }

    public void setTypeError(String typeError) {
        this.typeError = typeError;
    }

    public String getTypeError() {
        return typeError;
    }

    public void setCodeError(String codeError) {
        this.codeError = codeError;
    }

    public String getCodeError() {
        return codeError;
    }

    public void setTypeOfService(String typeOfService) {
        this.typeOfService = typeOfService;
    }

    public String getTypeOfService() {
        return typeOfService;
    }

    public void setFlagExistError(String flagExistError) {
        this.flagExistError = flagExistError;
    }

    public String getFlagExistError() {
        return flagExistError;
    }

}

/*
 * Acts as a custom Java action in a BPEL fault policy: on a fault it reads the BAM tracking
 * variable, tags it with an error code and type, and sends it as sensor XML to a JMS queue.
 * Connection settings are read once, in the constructor, from the SendSensorInfoConfig bundle.
 * handleFault drives the flow: decodeError and getTypeFromError classify the fault message, and
 * getInfo copies the variable into a DataObjectVO. setExistFlag marks the first failure in the
 * variable, and publishToBam builds the XML that sendMsg delivers. That flag in the process
 * variable is the only state carried between faults.
 */
package com.caldetra.attip.cfm.sendjms;

import com.collaxa.cube.engine.fp.BPELFaultRecoveryContextImpl;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.integration.platform.faultpolicy.IFaultRecoveryContext;
import oracle.integration.platform.faultpolicy.IFaultRecoveryJavaClass;
import oracle.tip.mediator.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SendSensorInfo implements IFaultRecoveryJavaClass {
    /** variable for the Interface Flow Instance **/

    private final static String BAM_VAR_INFO = "varBamInfo";
    /**
     * Returned by decodeError when no code is found; its fifth character is '0', so
     * getTypeFromError classifies it as Technical.
     */
    private final static String DEFAULT_ERROR = "SOA-00003";

    /**
     * decodeError searches for this text but keeps only the part from SOA- onward, so the leading
     * code> just anchors the match to an element body.
     */
    private final static String PATTERN_DECODE_ERROR = "code>SOA-";
    private final static String ERROR_TYPE_BUSINESS = "Business";
    private final static String ERROR_TYPE_SYSTEM = "Technical";


    /** names of the properties **/
    private final static String PROP_CF_JNDI = "ConnectionFactoryJndi";
    private final static String PROP_QUEUE_JNDI = "QueueJndi";
    private final static String PROVIDERURL = "providerUrl";
    private final static String CREDENTIAL = "credential";
    private final static String PRINCIPAL = "principal";

    /** Property read from the Configuration File **/
    private String cfJndiName;
    private String queueJndiName;
    private String providerUrl;
    private String credential;
    private String principal;
    /**
     * True only when the bundle's debug value equals true, ignoring case; it gates the XML and
     * variable dumps.
     */
    private boolean debug;


    /**
     * Reads the configuration eagerly, so a failure there leaves fields unset instead of stopping
     * construction.
     */
    public SendSensorInfo() {
        super();
        readProperties();
    }

    public void readProperties() {
        try {
            // getString throws for a missing key, and the fields are assigned in order. Fields
            // read before the missing key keep their values; the rest stay null, with debug false.
            ResourceBundle rb = ResourceBundle.getBundle("SendSensorInfoConfig");
            // read the properties from the property file on classpath
            cfJndiName = rb.getString("cfJndiName");
            queueJndiName = rb.getString("queueJndiName");
            providerUrl = rb.getString("providerUrl");
            credential = rb.getString("credential");
            principal = rb.getString("principal");
            debug=rb.getString("debug").equalsIgnoreCase("true");
            System.out.println(" * SendSensorInfoConfig ReadProperties *");
            System.out.println(" - cfJndiName: " + cfJndiName);
            System.out.println(" - queueJndiName: " + queueJndiName);
            System.out.println(" - providerUrl: " + providerUrl);
            System.out.println(" - credential: ****");
            System.out.println(" - principal: " + principal);
            System.out.println(" - debug: " + debug);
        } catch (Throwable e) {
            // Any failure, including a missing bundle, is only logged, and later sends then run
            // with null JNDI settings.
            System.out.println("SendSensorInfo error in reading properties: " + e.toString());
        }
    }


    /**
     * Builds a fixed sample payload for main, with FlagExistError 0 and an empty InstanceID, and
     * returns its root element, or null if parsing fails.
     */
    public Node simula(){
         String xml = "<BAMDataObject xmlns=\"http://www.caldetra.com.tr/aTTIP/Utilities/BAMDataObject\">\n"+
        "   <IntegrationFlow>IntegrationFlow</IntegrationFlow>\n"+
        "   <ServiceName>ServiceName</ServiceName>\n"+
        "   <InstanceID/>\n"+
        "   <FlagExistError>0</FlagExistError>\n"+
        "</BAMDataObject>";

        Node node=null;
        try{
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Namespace awareness is needed so that getLocalName in getInfo and
                    // setExistFlag returns the element names instead of null.
                    dbf.setNamespaceAware(true);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream( xml.getBytes() ));
                    node = doc.getFirstChild();

        }catch(Throwable e){
            e.printStackTrace();
        }
        return node;

    }

    /** Escapes a text value for use as XML element content **/
    private static String escapeXml(String value) {
        // Ampersands are replaced first so the entities added by the later replacements are not
        // escaped again; quotes are left alone, which element content allows. Example: a<&b
        // becomes a&lt;&amp;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Wraps the record in a sensor actionData envelope and sends it. Elements appear in a fixed
     * order and null fields are left out. Status is always Error, ErrorCD is emitted only when
     * firstTime is true, and ErrorFD is stamped on every call.
     */
    private void publishToBam(DataObjectVO dovo,boolean firstTime){

        // Second precision in the JVM default time zone, with no offset; the formatter is created
        // per call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );

        String xml = "<actionData xmlns=\"http://xmlns.oracle.com/bpel/sensor\">\n";
        xml += "  <payload>\n";
        xml += "    <variableData>\n";
        xml += "      <data>\n";
        // The default namespace and the ns1 prefix bind the same URI, so the prefixed children and
        // the unprefixed wrapper all sit in the BAMDataObject namespace.
        xml += "        <BAMDataObject xmlns:ns1=\"http://www.caldetra.com.tr/aTTIP/Utilities/BAMDataObject\" xmlns=\"http://www.caldetra.com.tr/aTTIP/Utilities/BAMDataObject\">\n";


         if (dovo.getIntegrationFlow()!=null)
            xml +="          <ns1:IntegrationFlow>"+escapeXml(dovo.getIntegrationFlow()) +"</ns1:IntegrationFlow>\n";

        if (dovo.getServiceName()!=null  )
            xml +="          <ns1:ServiceName>"+escapeXml(dovo.getServiceName()) +"</ns1:ServiceName>\n";

        if (dovo.getType()!=null  )
            xml +="          <ns1:Type>"+escapeXml(dovo.getType())+"</ns1:Type>\n";

        if (dovo.getSubType()!=null  )
            xml +="          <ns1:SubType>"+escapeXml(dovo.getSubType())+"</ns1:SubType>\n";

        xml +="          <ns1:Status>Error</ns1:Status>\n";

        if (dovo.getSystem()!=null  )
            xml +="          <ns1:System>"+escapeXml(dovo.getSystem())+"</ns1:System>\n";

        if (dovo.getInstanceID()!=null  )
            xml +="          <ns1:InstanceID>"+escapeXml(dovo.getInstanceID())+"</ns1:InstanceID>\n";

        if(firstTime)
            xml +="          <ns1:ErrorCD>"+ simpleDateFormat.format(new Date(System.currentTimeMillis()))+"</ns1:ErrorCD>\n";
        xml +="          <ns1:ErrorFD>"+ simpleDateFormat.format(new Date(System.currentTimeMillis()))+"</ns1:ErrorFD>\n";

        if (dovo.getTypeError()!=null  )
            xml +="          <ns1:TypeError>"+escapeXml(dovo.getTypeError())+"</ns1:TypeError>\n";

        if (dovo.getCodeError()!=null  )
            xml +="          <ns1:CodeError>"+escapeXml(dovo.getCodeError())+"</ns1:CodeError>\n";

        if (dovo.getTypeOfService()!=null  )
            xml +="          <ns1:TypeOfService>"+escapeXml(dovo.getTypeOfService())+"</ns1:TypeOfService>\n";

        xml +="        </BAMDataObject>\n";
        xml +="      </data>\n";
        xml +="    </variableData>\n";
        xml +="  </payload>\n";
        xml +="</actionData>";

       if(debug)
         System.out.println(xml);
        sendMsg(xml, dovo.getInstanceID()) ;


    }


    /**
     * Opens a fresh JNDI context, connection, session and sender for each message and closes them
     * afterwards, so nothing is cached between faults. The session is non-transacted with
     * auto-acknowledge, so the message goes out when send returns. Any failure is logged and
     * swallowed, and the caller gets no signal.
     */
    public void sendMsg(String xml, String instanceID) {
        InitialContext ctx = null;
        QueueConnection queueConn = null;
        QueueSession session = null;
        QueueSender qsender = null;
        Queue queue;
        TextMessage message;
        try {
            Properties props = new Properties();
            // Uses the WebLogic JNDI factory with the bundle's provider URL and credentials. A
            // null value left by a failed readProperties makes Properties.put throw, and the catch
            // below logs it.
            props.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
            props.put(Context.PROVIDER_URL, providerUrl);
            props.put(Context.SECURITY_PRINCIPAL, principal);
            props.put(Context.SECURITY_CREDENTIALS, credential);

            ctx = new InitialContext(props);

            queue = (Queue) ctx.lookup(queueJndiName);
            QueueConnectionFactory connFactory =
                (QueueConnectionFactory) ctx.lookup(cfJndiName);
            queueConn = connFactory.createQueueConnection();
            session = queueConn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            qsender = session.createSender(queue);
            message = session.createTextMessage();
            message.setText(xml);
            qsender.send(message);
            System.out.println(" - CustomPolicy SendSensorInfo SEND XML TO BAM - instance: " + instanceID);

        } catch (Throwable ex) {
            ex.printStackTrace();
            System.out.println("ERROR IN SENDING BAM MESSAGE: " + ex.toString());
        } finally {
            // Resources close in reverse order of creation, each in its own try, so a failure
            // closing one does not skip the others.
            try {
                if (qsender != null) {
                    qsender.close();
                }
            } catch (Throwable ex) {
            }
            try {
                if (session != null) {
                    session.close();
                }
            } catch (Throwable ex) {
            }
            try {
                if (queueConn != null) {
                    queueConn.close();
                }
            } catch (Throwable ex) {
            }
            try {
                if (ctx != null) {
                    ctx.close();
                }
            } catch (Throwable ex) {
            }
        }

    }

    /**
     * Checks only the character after the SOA- prefix: '0' gives Technical, and anything else
     * gives Business. For example, SOA-100001 gives Business. A code shorter than five characters
     * throws StringIndexOutOfBoundsException.
     */
    public String getTypeFromError(String errorCode) {
        String result = ERROR_TYPE_BUSINESS;
        String code = "" + errorCode.charAt(4);
        if (code.equalsIgnoreCase("0"))
            result = ERROR_TYPE_SYSTEM;

        return result;
    }

    /**
     * Extracts the code from text such as <code>SOA-123456</code>. The substring starts five
     * characters past the match, at SOA-, and ends six characters after the pattern, giving ten
     * characters: SOA-123456.
     */
    public String decodeError(String faultMessage) {
        String result = DEFAULT_ERROR;
        int pos = faultMessage.indexOf(PATTERN_DECODE_ERROR);
        // A match at index 0 is not accepted and leaves the default. At least six characters must
        // follow the pattern, or substring throws.
        if (pos > 0) {
            result =
                    faultMessage.substring(pos + PATTERN_DECODE_ERROR.length() - 4, pos + PATTERN_DECODE_ERROR.length() +
                                           6);
        }


        return result;
    }

    /**
     * Copies the text of each direct child element into the DataObjectVO field of the same name,
     * matching local names ignoring case and namespace. Only the first child node's value is
     * taken, so an empty element leaves the field null. Unknown elements are skipped, and a
     * repeated element overwrites the earlier value.
     */
    private DataObjectVO getInfo(Node payload) {
        DataObjectVO result = new DataObjectVO();
        Element root = (Element) payload;
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node item = nodes.item(i);
            if (item instanceof Element) {
                String localName = item.getLocalName();
                if (localName.equalsIgnoreCase("IntegrationFlow")) {
                    if (item.getFirstChild() != null)
                        result.setIntegrationFlow(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("ServiceName")) {
                    if (item.getFirstChild() != null)
                        result.setServiceName(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("Type")) {
                    if (item.getFirstChild() != null)
                        result.setType(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("SubType")) {
                    if (item.getFirstChild() != null)
                        result.setSubType(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("Status")) {
                    if (item.getFirstChild() != null)
                        result.setStatus(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("CreationDate")) {
                    if (item.getFirstChild() != null)
                        result.setCreationDate(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("LastUpdate")) {
                    if (item.getFirstChild() != null)
                        result.setLastUpdate(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("System")) {
                    if (item.getFirstChild() != null)
                        result.setSystem(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("InstanceID")) {
                    if (item.getFirstChild() != null)
                        result.setInstanceID(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("ErrorCD")) {
                    if (item.getFirstChild() != null)
                        result.setErrorCD(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("ErrorFD")) {
                    if (item.getFirstChild() != null)
                        result.setErrorFD(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("TypeError")) {
                    if (item.getFirstChild() != null)
                        result.setTypeError(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("CodeError")) {
                    if (item.getFirstChild() != null)
                        result.setCodeError(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("TypeOfService")) {
                    if (item.getFirstChild() != null)
                        result.setTypeOfService(item.getFirstChild().getNodeValue());
                }
                else if (localName.equalsIgnoreCase("FlagExistError")) {
                    if (item.getFirstChild() != null)
                        result.setFlagExistError(item.getFirstChild().getNodeValue());
                }

            }
        }
        return result;
    }

    /**
     * Changes FlagExistError in place and returns the same node. An empty element has no text
     * child to change, and a missing element is not added, so in both cases the flag stays as it
     * was.
     */
    private Node setExistFlag(Node payload, String value) {

        Element root = (Element) payload;
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node item = nodes.item(i);
            if (item instanceof Element) {
                String localName = item.getLocalName();
                if (localName.equalsIgnoreCase("FlagExistError")) {
                    if (item.getFirstChild() != null)
                        item.getFirstChild().setNodeValue(value);
                }
            }
        }
        return payload;
    }

    /**
     * Runs the same reporting as for a fault and drops its return value.
     */
    public void handleRetrySuccess(IFaultRecoveryContext ctx) {
        System.out.println("This is for retry success!");
        handleFault(ctx);
    }


    /**
     * Entry point called by the fault policy. When the process has a varBamInfo variable, it
     * classifies the fault and reports the record. On the first failure (flag 0), the flag is set
     * to 1 and written back, so a later call after a retry takes the other branch. Every path,
     * including errors, returns MANUAL.
     */
    public String handleFault(IFaultRecoveryContext ctx) {
        // The cast to BPELFaultRecoveryContextImpl sits outside the try, so a context of another
        // class throws to the caller.
        System.out.println("--- Inside handleFault -------\n" + ctx.toString());
        // Get context information
        BPELFaultRecoveryContextImpl bpelCtx = (BPELFaultRecoveryContextImpl) ctx;

        try {
            if (debug) {
                System.out.println(" - Provider url: " + providerUrl);
                System.out.println(" - PRINCIPAL:" + principal);
                System.out.println(" - Credential: ****");
                System.out.println(" - Connecction Factory: " + cfJndiName);
                System.out.println(" - Queue: " + queueJndiName);
                System.out.println(" - Instance ID : " + bpelCtx.getInstanceId());
                System.out.println(" - Partner Link : " + bpelCtx.getReferenceName());
                System.out.println(" - Fault Name : " + bpelCtx.getFault().getFaultName().getLocalPart());
                System.out.println(" - Fault Namespace : " + bpelCtx.getFault().getFaultName().getNamespaceURI());
                System.out.println(" - Fault Message : " + bpelCtx.getFault().getMessage());
            }

            Object varBamInfo = bpelCtx.getVariableData(BAM_VAR_INFO);
            String codeError = decodeError(bpelCtx.getFault().getMessage());
            String errorType = getTypeFromError(codeError);


            if (varBamInfo != null) {
                Node varBamInfoNode = (Node) varBamInfo;
                String sPayload = XmlUtils.convertDomNodeToString(varBamInfoNode);
                if (debug)
                    System.out.println("VarBamInfo\n" + sPayload + "\n");
                // Parse to DataObjectVO Class
                DataObjectVO dovo = getInfo(varBamInfoNode);
                // These overwrite any CodeError and TypeError the variable held, so the published
                // values always come from the current fault.
                dovo.setCodeError(codeError);
                dovo.setTypeError(errorType);
                if (debug) {
                    System.out.println("VarBamInfo");
                    System.out.println(dovo);
                }
                // Used the DataObjectVO Class to decide If the Error is the First or if It's resend again

                if (dovo.getFlagExistError() != null && dovo.getFlagExistError().equalsIgnoreCase("0")) {
                    if (debug)
                        System.out.println("FIRST ERROR");
                    // First Error
                    varBamInfo = setExistFlag(varBamInfoNode, "1");
                    // Writing the changed node back is what keeps the flag in the process for the
                    // next fault. dovo still holds 0, but publishToBam does not read the flag.
                    bpelCtx.setVariableData(BAM_VAR_INFO, varBamInfo);
                    publishToBam(dovo, true);

                } else {
                    // Reached for flag 1, and also for a null or any other flag value, so those
                    // cases are reported without ErrorCD.
                    if (debug)
                        System.out.println("ERROR AFTER RETRY");
                    // / ERROR AFTER RETRY
                    publishToBam(dovo, false);
                }


            } else {
                if (debug)
                    System.out.println("varBamInfo is null");

            }


        } catch (Throwable e) {
            System.out.println("ERROR IN HANDLE BPEL CUSTOM FAULT POLICY : " + e.toString());
            e.printStackTrace();
        }
        System.out.println("--- End Inside handleFault -------");
        return "MANUAL";
    }


   /**
    * Exercises the helpers without a server. It prints the sample record before and after setting
    * its flag to 1, then prints the default code for a message with no match and the type of a
    * sample code. The constructor still reads the config bundle.
    */
   public static void main(String[] args) {
       SendSensorInfo t = new SendSensorInfo();
        Node payload = t.simula();

        DataObjectVO dovo= t.getInfo(payload);
        System.out.println(dovo);

       payload = t.setExistFlag(payload,"1");
       dovo= t.getInfo(payload);
       System.out.println(dovo);

       System.out.println("ERRORE CODE: " + t.decodeError("ciao ciao" ));
       System.out.println("ERROR TYPE: " + t.getTypeFromError("SOA-100001" ));


   }


}

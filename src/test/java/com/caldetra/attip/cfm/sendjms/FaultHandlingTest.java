/*
 * Drives SendSensorInfo's fault and retry handling against an embedded ActiveMQ broker at the
 * configured providerUrl, reading the sent records from the configured queue. All tests share one
 * broker and one consumer, so a message one test leaves unread would reach whichever test receives
 * next, and no test order is declared.
 */
package com.caldetra.attip.cfm.sendjms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.collaxa.cube.engine.fp.BPELFaultRecoveryContextImpl;

import java.io.StringReader;
import java.util.List;
import java.util.ResourceBundle;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Runs the fault policy against a broker started at the shipped providerUrl. */
class FaultHandlingTest {
    private static final ResourceBundle CONFIG = ResourceBundle.getBundle("SendSensorInfoConfig");
    private static BrokerService broker;
    private static Connection connection;
    private static MessageConsumer consumer;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = new BrokerService();
        // Non-persistent, so nothing is written to disk and unread messages are lost when the
        // broker stops; no run sees another run's records.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector(CONFIG.getString("providerUrl"));
        broker.start();
        connection = new ActiveMQConnectionFactory(CONFIG.getString("providerUrl")).createConnection();
        connection.start();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The queue's JNDI name has the form dynamicQueues/NAME, and stripping the prefix gives
        // the physical queue NAME to consume from.
        String queueName = CONFIG.getString("queueJndiName").replace("dynamicQueues/", "");
        consumer = session.createConsumer(session.createQueue(queueName));
    }

    @AfterAll
    static void stopBroker() throws Exception {
        connection.close();
        broker.stop();
    }

    /** A context as the engine hands it: a namespace-aware varBamInfo element and a coded fault. */
    private static BPELFaultRecoveryContextImpl faultWithBamInfo(String flagExistError) throws Exception {
        // The values are escaped in the source, so the parsed text is R&D and a<b, and the record
        // must escape them again to contain the parts checked below.
        String xml = "<BAMDataObject xmlns=\"http://www.caldetra.com.tr/aTTIP/Utilities/BAMDataObject\">"
                + "<IntegrationFlow>R&amp;D</IntegrationFlow><ServiceName>a&lt;b</ServiceName>"
                + "<FlagExistError>" + flagExistError + "</FlagExistError></BAMDataObject>";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace-aware, so elements carry the BAMDataObject namespace and a local name, which
        // getElementsByTagNameNS below matches on.
        dbf.setNamespaceAware(true);
        BPELFaultRecoveryContextImpl ctx = faultWithoutBamInfo();
        ctx.setVariableData("varBamInfo",
                dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
        return ctx;
    }

    private static BPELFaultRecoveryContextImpl faultWithoutBamInfo() {
        // The message carries the code SOA-100001, which the first test expects as CodeError with
        // TypeError Business.
        return new BPELFaultRecoveryContextImpl("7", "Partner", new BPELFaultRecoveryContextImpl.Fault(
                new QName("urn:fault", "remoteFault"), "remote fault <code>SOA-100001</code>"));
    }

    private static String receive(long timeout) throws Exception {
        // Returns null when nothing arrives within the timeout; a non-text message would fail the
        // cast.
        TextMessage message = (TextMessage) consumer.receive(timeout);
        return message == null ? null : message.getText();
    }

    @Test
    void firstErrorSendsTheFullRecordAndMarksTheVariable() throws Exception {
        // Flag 0 marks a first error: both ErrorCD and ErrorFD are expected, and the flag in the
        // context's variable must turn to 1.
        BPELFaultRecoveryContextImpl ctx = faultWithBamInfo("0");
        assertEquals("MANUAL", new SendSensorInfo().handleFault(ctx));
        String record = receive(5000);
        assertNotNull(record);
        for (String part : List.of("<ns1:IntegrationFlow>R&amp;D</ns1:IntegrationFlow>",
                "<ns1:ServiceName>a&lt;b</ns1:ServiceName>", "<ns1:Status>Error</ns1:Status>", "<ns1:ErrorCD>",
                "<ns1:ErrorFD>", "<ns1:TypeError>Business</ns1:TypeError>", "<ns1:CodeError>SOA-100001</ns1:CodeError>"))
            assertTrue(record.contains(part), part + " in " + record);
        // Read back through the context, so the check passes whether the handler edits this
        // element or stores a new one.
        Element varBamInfo = (Element) ctx.getVariableData("varBamInfo");
        assertEquals("1", varBamInfo.getElementsByTagNameNS("*", "FlagExistError").item(0).getTextContent());
    }

    @Test
    void laterErrorSendsOnlyTheFailureDate() throws Exception {
        // Flag 1 marks a later error, for which the record carries ErrorFD but no ErrorCD.
        new SendSensorInfo().handleFault(faultWithBamInfo("1"));
        String record = receive(5000);
        assertTrue(record.contains("<ns1:ErrorFD>"), record);
        assertFalse(record.contains("<ns1:ErrorCD>"), record);
    }

    @Test
    void retrySuccessSendsARecord() throws Exception {
        new SendSensorInfo().handleRetrySuccess(faultWithBamInfo("1"));
        assertNotNull(receive(5000));
    }

    @Test
    void withoutBamInfoNothingIsSent() throws Exception {
        // Without varBamInfo the action is still MANUAL but nothing is sent; the shorter timeout
        // is waited out in full because no message arrives.
        assertEquals("MANUAL", new SendSensorInfo().handleFault(faultWithoutBamInfo()));
        assertNull(receive(1000));
    }
}

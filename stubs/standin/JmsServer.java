/*
 * Starts a non-persistent embedded ActiveMQ broker at the configured providerUrl, looks up the
 * queue and connection factory through WLInitialContextFactory, prints each arriving text message,
 * then blocks until the broker stops.
 */
package standin;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.broker.BrokerService;

import weblogic.jndi.WLInitialContextFactory;

/**
 * Stand-in for the application server's JMS server: an embedded ActiveMQ broker listening at the
 * providerUrl of SendSensorInfoConfig. It prints the text of every message that arrives on the
 * queue named by queueJndiName, and runs until stopped.
 */
public class JmsServer {

    public static void main(String[] args) throws Exception {
        ResourceBundle rb = ResourceBundle.getBundle("SendSensorInfoConfig");
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector(rb.getString("providerUrl"));
        broker.start();

        Properties props = new Properties();
        props.put(Context.INITIAL_CONTEXT_FACTORY, WLInitialContextFactory.class.getName());
        props.put(Context.PROVIDER_URL, rb.getString("providerUrl"));
        InitialContext ctx = new InitialContext(props);
        Queue queue = (Queue) ctx.lookup(rb.getString("queueJndiName"));
        QueueConnection conn = ((QueueConnectionFactory) ctx.lookup(rb.getString("cfJndiName"))).createQueueConnection();
        QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createReceiver(queue).setMessageListener(m -> {
            try {
                System.out.println(((TextMessage) m).getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        conn.start();
        System.out.println("JMS server listening at " + rb.getString("providerUrl") + ", queue " + queue.getQueueName());
        broker.waitUntilStopped();
    }
}

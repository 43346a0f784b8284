package weblogic.jndi;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

/**
 * Stand-in for the application server's JNDI factory: hands on to ActiveMQ's JNDI, which takes the
 * provider URL as the broker URL, serves the connection factory as "QueueConnectionFactory" and
 * looks up a queue by name as "dynamicQueues/NAME".
 */
public class WLInitialContextFactory extends ActiveMQInitialContextFactory {
}

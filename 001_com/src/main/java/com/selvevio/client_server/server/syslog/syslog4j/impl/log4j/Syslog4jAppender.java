/*
 * Log4j 2 appender that tells its parent skeleton to use the syslog protocol name "udp". It
 * exposes the inherited header flag and syslog host as bean-style getters and setters. The
 * constructor only passes its arguments on to the skeleton.
 */
package com.selvevio.client_server.server.syslog.syslog4j.impl.log4j;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.status.StatusLogger;

public class Syslog4jAppender extends Syslog4jAppenderSkeleton {
  private static final long serialVersionUID =  -6072552977605816670L;

  protected Syslog4jAppender(String name, Filter filter, Layout<? extends Serializable> layout, boolean b, Property[] properties)  {
    super(name, filter, layout, b, properties);
  }

  /**
   * Messages go out over UDP.
   */
  @Override
  public String initializeSyslog4jAppenderSkeleton() {
    return "udp";
  }

  public boolean getHeader()  {
    return this.header;
  }

  public void setHeader(boolean header) {
    // Each header change is reported through the Log4j status logger at debug level, tagged with
    // the appender's name.
    StatusLogger.getLogger().debug("Syslog4jAppender {}: header {}", getName(), header);
    this.header = header;
  }

  public String getSyslogHost() {
    return this.syslogHost;
  }

  public void setSyslogHost(String syslogHost) {
    this.syslogHost = syslogHost;
  }
}

package com.selvevio.client_server.server.syslog.syslog4j.impl.log4j;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.config.Property;

public class Syslog4jAppender extends Syslog4jAppenderSkeleton {
  private static final long serialVersionUID =  -6072552977605816670L;

  protected Syslog4jAppender(String name, Filter filter, Layout<? extends Serializable> layout, boolean b, Property[] properties)  {
    super(null, null, null, false, null);
    if (true) throw new Error("Unresolved compilation problems: \n" + 
    		"	The import org.apache.logging cannot be resolved\n" + 
    		"	The import org.apache.logging cannot be resolved\n" + 
    		"	The import org.apache.logging cannot be resolved\n" + 
    		"	The import org.apache.logging cannot be resolved\n" + 
    		"	The hierarchy of the type Syslog4jAppender is inconsistent\n" + 
    		"	Filter cannot be resolved to a type\n" + 
    		"	Layout cannot be resolved to a type\n" + 
    		"	Property cannot be resolved to a type\n" + 
    		"	StatusLogger cannot be resolved\n");
  }

  @Override
  public String initializeSyslog4jAppenderSkeleton() {
    throw new Error("Unresolved compilation problem: \n"); 
  }

  public boolean getHeader()  {
    throw new Error("Unresolved compilation problem: \n"); 
  }

  public void setHeader(boolean header) {
    throw new Error("Unresolved compilation problem: \n\tStatusLogger cannot be resolved\n"); 
  }

  public String getSyslogHost() {
    throw new Error("Unresolved compilation problem: \n"); 
  }

  public void setSyslogHost(String syslogHost) {
    throw new Error("Unresolved compilation problem: \n"); 
  }
}

package com.galnotia.portal.utils.client;

import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Generic Client interface
 * 
 * 
 *
 */
public interface Client {

    /**
     * 
     * @return int
     */
    public int getPort();

    /**
     * 
     * @param port int
     */
    public void setPort(int port);

    /**
     * 
     * @return String
     */
    public String getHostName();

    /**
     * 
     * @exception Exception
     */
    public void connect() throws Exception;

    /**
     * 
     * @param input Object
     * @return Object
     * @exception Exception
     */
    public Object send(Object input) throws Exception;

    /**
     * 
     * @param input Object
     * @param log boolean
     * @return Object
     * @exception Exception
     */
    public Object send(Object input, boolean log) throws Exception;

    /**
     * 
     * @return boolean
     * @exception Exception
     */
    public boolean login() throws Exception;

    /**
     * 
     * @return boolean
     * @exception Exception
     */
    public boolean logout() throws Exception;

    /**
     * 
     * @param hostName String
     */
    public void setHostName(String hostName);

    /**
     * 
     * @param msg Object
     */
    public void debug(Object msg);

    /**
     * 
     * @param o Object
     * @param additionalTag String
     */
    public void log(Object o, String additionalTag);

    /**
     * 
     * @param o Object
     */
    public void log(Object o);

    /**
     * 
     * @return boolean
     */
    public boolean isDebug();

    /**
     * 
     * @param debug boolean
     */
    public void setDebug(boolean debug);

    /**
     * 
     * @param headers Map
     */
    public void setHeaders(Map headers);

    /**
     * 
     * @return Map
     */
    public Map getHeaders();

    /**
     * 
     * @param userid String
     */
    public void setUserid(String userid);

    /**
     * 
     * @param pwd String
     */
    public void setPassword(String pwd);

    /**
     * 
     * @return String
     */
    public String getPassword();

    /**
     * 
     * @return String
     */
    public String getUserid();

    /**
     * Declared without parameters, result or checked exception, so it can be called from cleanup
     * code without a try block. ClientWrapper forwards it to the wrapped client unchanged.
     */
    public void closeLog();

    /**
     * 
     * @return String
     */
    public String getContentType();

    /**
     * 
     * @param contentType String
     */
    public void setContentType(String contentType);

    /**
     * 
     * @return String
     */
    public String getLogFile();

    /**
     * 
     * @param logFile String
     */
    public void setLogFile(String logFile);

    /**
     * 
     * @param responseCode String
     */
    public void setResponseCode(String responseCode);

    /**
     * 
     * @return String
     */
    public String getResponseCode();

    /**
     * 
     * @param props Properties
     */
    public void setProperties(Properties props);

    /**
     * 
     * @return Properties
     */
    public Properties getProperties();

    /**
     * 
     * @return OutputStream
     */
    public OutputStream getOutPutStream();

    /**
     * 
     * @param out OutputStream
     */
    public void setOutPutStream(OutputStream out);

    /**
     * 
     * @param socketTimeout int
     */
    public void setSocketTimeout(int socketTimeout);

}

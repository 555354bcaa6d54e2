package com.galnotia.portal.utils.client;

import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * This is a generic wrapper class that implements
 * <code>Client</code>
 * interface. It automatically figures out which client to create
 * based on the url passed in. This should be the preffered way of
 * creating a client. For example:
 * 
 * <pre>
 * ClientWrapper client = new ClientWrapper();
 * client.setClient(&quot;http://localhost:8080/la&quot;);
 * </pre>
 * 
 * @see ClientFactory
 * 
 */
public class ClientWrapper implements Client {
    /**
     * Every Client method of this class delegates to this field. Until it is set, each of them
     * throws NullPointerException.
     */
    private Client client;

    /**
     * Leaves the delegate null, so setClient must be called before any other method.
     */
    public ClientWrapper(){
    }

    /**
     * 
     * @param client Client
     */
    public ClientWrapper(Client client){
        setClient(client);
    }

    /**
     * 
     * @param url String
     */
    public ClientWrapper(String url){
        // Picks the implementation through ClientFactory. An unsupported scheme makes this
        // constructor throw RuntimeException.
        setClient(url);
    }

    /**
     * 
     * @return Client
     */
    public Client getClient(){
        return client;
    }

    /**
     * 
     * @param client Client
     */
    public void setClient(Client client){
        this.client = client;
    }

    /**
     * 
     * @param url String
     */
    public void setClient(String url){
        // The url only selects the implementation, which is created with debug off. Host and port
        // still have to be set on this wrapper before connect().
        setClient(ClientFactory.getInstance().getClient(url));
    }

    /**
     * 
     * @param msg Object
     */
    public void debug(Object msg){
        client.debug(msg);
    }

    /**
     * 
     * @return int
     */
    public int getPort(){
        return client.getPort();
    }

    /**
     * 
     * @param port int
     */
    public void setPort(int port){
        client.setPort(port);
    }

    /**
     * 
     * @return String
     */
    public String getHostName(){
        return client.getHostName();
    }

    /**
     * 
     * @param hostName String
     */
    public void setHostName(String hostName){
        client.setHostName(hostName);
    }

    /**
     * 
     * @param o Object
     * @param additionalTag String
     */
    public void log(Object o, String additionalTag){
        client.log(o, additionalTag);
    }

    /**
     * 
     * @param o Object
     */
    public void log(Object o){
        client.log(o);
    }

    /**
     * 
     * @return boolean
     */
    public boolean isDebug(){
        return client.isDebug();
    }

    /**
     * 
     * @param debug boolean
     */
    public void setDebug(boolean debug){
        client.setDebug(debug);
    }

    /**
     * 
     * @param headers Map
     */
    public void setHeaders(Map headers){
        client.setHeaders(headers);
    }

    /**
     * 
     * @return Map
     */
    public Map getHeaders(){
        return client.getHeaders();
    }

    /**
     * 
     * @param userid String
     */
    public void setUserid(String userid){
        client.setUserid(userid);
    }

    /**
     * 
     * @param pwd String
     */
    public void setPassword(String pwd){
        client.setPassword(pwd);
    }

    /**
     * 
     * @return String
     */
    public String getPassword(){
        return client.getPassword();
    }

    /**
     * 
     * @return String
     */
    public String getUserid(){
        return client.getUserid();
    }

    public void closeLog(){
        // Forwarded as is; the wrapper keeps no log state of its own.
        client.closeLog();
    }

    /**
     * 
     * @return String
     */
    public String getContentType(){
        return client.getContentType();
    }

    /**
     * 
     * @param contentType String
     */
    public void setContentType(String contentType){
        client.setContentType(contentType);
    }

    /**
     * 
     * @return String
     */
    public String getLogFile(){
        return client.getLogFile();
    }

    /**
     * 
     * @param logFile String
     */
    public void setLogFile(String logFile){
        client.setLogFile(logFile);
    }

    /**
     * 
     * @param responseCode String
     */
    public void setResponseCode(String responseCode){
        client.setResponseCode(responseCode);
    }

    /**
     * 
     * @return String
     */
    public String getResponseCode(){
        return client.getResponseCode();
    }

    /**
     * 
     * @param props Properties
     */
    public void setProperties(Properties props){
        client.setProperties(props);
    }

    /**
     * 
     * @return Properties
     */
    public Properties getProperties(){
        return client.getProperties();
    }

    /**
     * 
     * @exception Exception
     */
    public void connect() throws Exception{
        client.connect();
    }

    /**
     * 
     * @return boolean
     * @exception Exception
     */
    public boolean login() throws Exception{
        return client.login();
    }

    /**
     * 
     * @return boolean
     * @exception Exception
     */
    public boolean logout() throws Exception{
        return client.logout();
    }

    /**
     * 
     * @param input Object
     * @param log boolean
     * @return Object
     * @exception Exception
     */
    public Object send(Object input, boolean log) throws Exception{
        // Passes the log flag through unchanged. This is the only send that reaches the delegate.
        return client.send(input, log);
    }

    /**
     * 
     * @param input Object
     * @return Object
     * @exception Exception
     */
    public Object send(Object input) throws Exception{
        // Goes through this wrapper's two-argument send with log false, so the delegate's own
        // send(Object) is never called.
        return send(input, false);
    }

    /**
     * 
     * @param out OutputStream
     */
    public void setOutPutStream(OutputStream out){
        client.setOutPutStream(out);
    }

    /**
     * 
     * @return OutputStream
     */
    public OutputStream getOutPutStream(){
        return client.getOutPutStream();
    }

    public void setSocketTimeout(int socketTimeout){
        // Forwarded without checks; the value is interpreted only by the delegate.
        client.setSocketTimeout(socketTimeout);
    }

}

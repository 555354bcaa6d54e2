package com.galnotia.portal.utils.client;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Base client that holds the connection settings, sends a request over a
 * socket (TLS unless a subclass opens another one) and logs the traffic.
 * 
 * @see HTTPClient
 */
public class SSLClient implements Client {
    /**
     * Line ending for header lines and for every log entry written by log().
     */
    private static final String NEW_LINE = "\r\n";

    private String hostName;
    private int port;
    private boolean debug;
    private Map headers;
    private String userid;
    private String password;
    private String contentType;
    private String logFile;
    private String responseCode;
    private Properties properties;
    private OutputStream outPutStream;
    private OutputStream logStream;
    private int socketTimeout;
    private Socket socket;

    /**
     * Opens a TLS socket to host:port unless one is open already; the server's
     * certificate must be trusted and name the host.
     * 
     * @exception Exception
     */
    public void connect() throws Exception{
        // A socket placed through setSocket() is kept, so a subclass can open its own before
        // send() calls connect().
        if(socket == null) {
            debug("connect() creating SSL socket to '" + hostName + ":" + port);
            // The factory comes from the default SSLContext, so replacing that context changes
            // which certificates are trusted.
            SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(hostName, port);
            SSLParameters parameters = sslSocket.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS"); // check the certificate names hostName
            sslSocket.setSSLParameters(parameters);
            // Goes through setSocket() so that a socket timeout set earlier is applied to the new
            // socket.
            setSocket(sslSocket);
        }
    }

    /**
     * 
     * @param input Object
     * @return Object
     * @exception Exception
     */
    public Object send(Object input) throws Exception{
        return send(input, false);
    }

    /**
     * Writes the input to a new connection and reads the reply up to its end.
     * The headers are handed to {@link #processHeaders(BufferedInputStream)}.
     * 
     * @param input Object
     * @param log boolean
     * @return Object the reply that follows the headers
     * @exception Exception
     */
    public Object send(Object input, boolean log) throws Exception{
        // The request is logged before connecting, so it is recorded even when the connection
        // fails.
        if(log)
            log(input, "REQUEST");
        connect();
        try {
            OutputStream out = socket.getOutputStream();
            // Encoded with the platform default charset; a null input is sent as the text "null".
            out.write(String.valueOf(input).getBytes());
            out.flush();

            // processHeaders() must read from this same buffered stream. Bytes it buffers past the
            // headers stay here for the body loop below.
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            processHeaders(in);

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads until the peer closes the stream. A peer that keeps the connection open blocks
            // this loop until the socket timeout, or for good when the timeout is 0.
            while((count = in.read(buffer)) >= 0)
                reply.write(buffer, 0, count);

            // Decoded with the platform default charset, matching how the request was encoded.
            String response = reply.toString();
            if(log)
                log(response, "RESPONSE");
            return response;
        } finally {
            // Always closes and clears the socket, so each send() uses a fresh connection and the
            // next connect() opens a new one.
            logout();
        }
    }

    /**
     * The input stream will be at the point where the headers need to be processed
     * 
     * @param input BufferedInputStream
     * @exception IOException
     */
    protected void processHeaders(BufferedInputStream input) throws IOException {
    }

    /**
     * 
     * @return boolean
     * @exception Exception
     */
    public boolean login() throws Exception{
        connect();
        return true;
    }

    /**
     * 
     * @return boolean
     * @exception Exception
     */
    public boolean logout() throws Exception{
        // Safe to call repeatedly; a second call finds no socket and only returns true.
        if(socket != null) {
            socket.close();
            socket = null;
        }
        return true;
    }

    /**
     * 
     * @return String
     */
    public String getHeaderNewLine(){
        return NEW_LINE;
    }

    /**
     * Returns the text of s after the first start up to the next end, or to the end of s.
     * 
     * @param start String
     * @param s String
     * @param end String
     * @return String
     */
    public String parseString(String start, String s, String end){
        // For example, parseString("a=", "x a=1;b", ";") returns "1". It returns null when start
        // is absent and the rest of s when end is absent.
        int i = s.indexOf(start);
        if(i < 0)
            return null;
        s = s.substring(i + start.length());
        i = s.indexOf(end);
        return i < 0 ? s : s.substring(0, i);
    }

    /**
     * 
     * @param msg Object
     */
    public void debug(Object msg){
        if(debug)
            System.out.println(msg);
    }

    /**
     * 
     * @param s String
     */
    public void print(String s){
        if(debug)
            System.out.print(s);
    }

    /**
     * Writes to the output stream, or when none is set to the log file.
     * 
     * @param o Object
     * @param additionalTag String
     */
    public void log(Object o, String additionalTag){
        try {
            // A stream set through setOutPutStream() takes precedence over the log file.
            OutputStream out = outPutStream;
            if(out == null && logFile != null) {
                if(logStream == null)
                    logStream = new FileOutputStream(logFile, true);
                out = logStream;
            }
            if(out != null) {
                // Each entry is one line, e.g. "[REQUEST] GET / HTTP/1.0" followed by CRLF.
                out.write(("[" + additionalTag + "] " + o + NEW_LINE).getBytes());
                out.flush();
            }
        } catch(IOException e) {
            debug("log() " + e);
        }
    }

    /**
     * 
     * @param o Object
     */
    public void log(Object o){
        log(o, "LOG");
    }

    /**
     * Closes only the log file stream; a stream set through setOutPutStream() is left open.
     */
    public void closeLog(){
        try {
            if(logStream != null)
                logStream.close();
        } catch(IOException e) {
            debug("closeLog() " + e);
        }
        // Cleared even when close failed, so the next log() reopens the file.
        logStream = null;
    }

    /**
     * 
     * @return Socket
     */
    public Socket getSocket(){
        return socket;
    }

    /**
     * 
     * @param socket Socket
     * @exception IOException
     */
    public void setSocket(Socket socket) throws IOException {
        this.socket = socket;
        // A timeout of 0 or less leaves the socket's own setting unchanged.
        if(socket != null && socketTimeout > 0)
            socket.setSoTimeout(socketTimeout);
    }

    /**
     * 
     * @param socketTimeout int
     */
    public void setSocketTimeout(int socketTimeout){
        // Stored so it also applies to sockets set later. An error on the current socket is only
        // debug-printed.
        this.socketTimeout = socketTimeout;
        try {
            if(socket != null)
                socket.setSoTimeout(socketTimeout);
        } catch(IOException e) {
            debug("setSocketTimeout() " + e);
        }
    }

    public int getPort(){
        return port;
    }

    public void setPort(int port){
        this.port = port;
    }

    public String getHostName(){
        return hostName;
    }

    public void setHostName(String hostName){
        this.hostName = hostName;
    }

    public boolean isDebug(){
        return debug;
    }

    public void setDebug(boolean debug){
        this.debug = debug;
    }

    public Map getHeaders(){
        return headers;
    }

    public void setHeaders(Map headers){
        this.headers = headers;
    }

    public String getUserid(){
        return userid;
    }

    public void setUserid(String userid){
        this.userid = userid;
    }

    public String getPassword(){
        return password;
    }

    public void setPassword(String pwd){
        this.password = pwd;
    }

    public String getContentType(){
        return contentType;
    }

    public void setContentType(String contentType){
        this.contentType = contentType;
    }

    public String getLogFile(){
        return logFile;
    }

    public void setLogFile(String logFile){
        this.logFile = logFile;
    }

    public String getResponseCode(){
        return responseCode;
    }

    public void setResponseCode(String responseCode){
        this.responseCode = responseCode;
    }

    public Properties getProperties(){
        return properties;
    }

    public void setProperties(Properties props){
        this.properties = props;
    }

    public OutputStream getOutPutStream(){
        return outPutStream;
    }

    public void setOutPutStream(OutputStream out){
        this.outPutStream = out;
    }

}

package com.galnotia.portal.utils.client;

import com.galnotia.portal.utils.ObjectUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * HTTP/1.0 client that writes request text by hand, parses the status line and headers itself, and
 * keeps cookies from Set-Cookie across requests. For https URLs, connect() is left to SSLClient.
 */
public class HTTPClient extends SSLClient {
    public static final String USERAGENT = "Mozilla/4.0 (compatible; HTTPClient)";
    public static final String URL_ENCODED = "application/x-www-form-urlencoded";

    // Add other providers if necessary
    private static final String IBM_SSL_PROTOCOL_PACKAGE = "com.ibm.net.ssl.internal.www.protocol";
    private static final String SUN_SSL_PROTOCOL_PACKAGE = "com.sun.net.ssl.internal.www.protocol";

    /**
     * Written into every request line, e.g. "GET /la HTTP/1.0".
     */
    private static final String HTTP_VERSION = "HTTP/1.0";
    private static final String HEADER_DELIM = ": ";
    /**
     * Largest response header line accepted, CR bytes not counted. Longer lines fail with
     * IOException.
     */
    private static final int HEADER_BUF_SIZE = 4096;

    private String soapAction;
    private String mimeVersion;
    private String authenticatedUser;
    private String userAgent = USERAGENT;
    private String responseVersion;
    private String responseReason;
    /**
     * Filled from Set-Cookie response headers and sent back as one Cookie header on every later
     * request from this client.
     */
    private Map cookies;
    private Map responseHeaders;
    /**
     * True for https URLs. connect() then defers to SSLClient instead of opening a plain socket.
     */
    private boolean secure;
    private URL url;

    public HTTPClient(){
        this(false);
    }

    /**
     * Creates a HTTP client passing in the url e.g
     * HTTPClient client = new HTTPClient("http://localhost:8080/la");
     * 
     * @param url The URL to connect to
     * @exception java.net.MalformedURLException
     */
    public HTTPClient(String url) throws java.net.MalformedURLException{
        this(false, url);
    }

    /**
     * 
     * @param url java.net.URL
     */
    public HTTPClient(java.net.URL url){
        this(false, url);
    }

    /**
     * 
     * @param debug boolean
     */
    public HTTPClient(boolean debug){
        setDebug(debug);
        // Every constructor creates this map, because addCookieHeaders and processHeaders use it
        // without a null check.
        cookies = new HashMap();
    }

    /**
     * 
     * @param debug boolean
     * @param url String
     * @exception java.net.MalformedURLException
     */
    public HTTPClient(boolean debug, String url) throws java.net.MalformedURLException{
        // Debug is set before setURL so that the URL details are logged according to this flag.
        setDebug(debug);
        setURL(url);
        cookies = new HashMap();
    }

    /**
     *  
     * 
     * @param debug boolean
     * @param url java.net.URL
     */
    public HTTPClient(boolean debug, java.net.URL url){
        setDebug(debug);
        setURL(url);
        cookies = new HashMap();
    }

    public String doPost(String data) throws Exception{
        return (String) send(buildPostRequest(data), false);
    }

    /**
     * Posts the string data to the server 
     * 
     * 
     * @param data to post
     * @return String
     * @exception Exception
     */
    public String doPost(String data, boolean log) throws Exception{
        return (String) send(buildPostRequest(data), log);
    }

    /**
     * Performs a get using the url given in the constructor
     * 
     * @return String
     * @exception Exception
     */
    public String doGet() throws Exception{
        // null data adds no query string, so the request goes to the URL's own path and query.
        return (String) send(buildGetRequest(null), false);
    }

    /**
     * 
     * @param log boolean
     * @return String
     * @exception Exception
     */
    public String doGet(boolean log) throws Exception{
        return (String) send(buildGetRequest(null), log);
    }

    /**
     * Performs a get on the url passed in the constructor appending the data 
     * with a ? to form the query.
     * 
     * @param data String
     * @return String
     * @exception Exception
     */
    public String doGet(String data) throws Exception{
        return (String) send(buildGetRequest(data), false);
    }

    /**
     * 
     * @param data String
     * @param log boolean
     * @return String
     * @exception Exception
     */
    public String doGet(String data, boolean log) throws Exception{
        return (String) send(buildGetRequest(data), log);
    }

    /**
     * 
     * @exception Exception
     */
    public void connect() throws Exception{

        // A plain socket is opened only when none exists, so later requests reuse the existing
        // socket until it is cleared.
        if(secure)
            super.connect();
        else {
            if(getSocket() == null) {
                debug("connect() creating socket to '" + getHostName() + ":" + getPort());
                setSocket(new Socket(getHostName(), getPort()));
            }
        }
    }

    /**
     * 
     * @return Map
     */
    public Map getCookies(){
        return cookies;
    }

    /**
     * 
     * @param cookies Map
     */
    public void setCookies(Map cookies){
        this.cookies = cookies;
    }

    /**
     * 
     * @return String
     */
    public String getVersion(){
        return responseVersion;
    }

    /**
     * For example OK
     * 
     * @return String
     */
    public String getReason(){
        return responseReason;
    }

    private String buildGetRequest(String data){
        String uri = getUri();
        if(ObjectUtils.isValued(data))
            uri += "?" + data;
        // A null body leaves out Content-Type and Content-Length.
        return "GET " + buildHTTPRequest(uri, null);
    }

    private String buildPostRequest(String data){
        StringBuffer sb = new StringBuffer("POST ");
        // Setup default content type
        if(!ObjectUtils.isValued(getContentType()))
            setContentType(URL_ENCODED);

        // The body follows the blank line that ends the headers. The form-encoded default set
        // above stays on the client for later requests.
        sb.append(buildHTTPRequest(getUri(), data));
        sb.append(data);
        return sb.toString();
    }

    /**
     * Header order: request line, User-Agent, Host, body headers, SOAPAction, MIME-Version,
     * iv-user, Authorization, manual headers, Cookie, then a blank line.
     */
    private String buildHTTPRequest(String uri, String data){
        StringBuffer sb = new StringBuffer();

        // A null or relative uri is made absolute: "" becomes "/", and "la" becomes "/la".
        if(uri == null)
            uri = "";
        if(!uri.startsWith("/"))
            uri = "/" + uri;

        sb.append(uri).append(" ").append(HTTP_VERSION).append(getHeaderNewLine());
        setHeader(sb, "User-Agent", getUserAgent());
        // Always includes the port, e.g. "Host: localhost:80", even when it is the default.
        setHeader(sb, "Host", getHostName() + ":" + getPort());

        if(data != null) {
            setHeader(sb, "Content-Type", getContentType());
            setHeader(sb, "Content-Length", data.length() + "");
        }

        // The value is wrapped in double quotes, so "urn:x" is sent as "urn:x" with its quotes.
        if(soapAction != null)
            setHeader(sb, "SOAPAction", "\"" + getSoapAction() + "\"");

        if(mimeVersion != null)
            setHeader(sb, "MIME-Version", mimeVersion);

        if(authenticatedUser != null)
            setHeader(sb, "iv-user", authenticatedUser);

        // Sent whenever a userid is set, using bytes in the platform default charset. Example:
        // userid "u" with password "p" gives "Basic dTpw".
        if(getUserid() != null) {
            setHeader(sb, "Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((getUserid() + ":" + getPassword()).getBytes()));
        }

        // And finally any headers that have been added manaully
        addHeaders(sb);

        // Then cookies
        addCookieHeaders(sb);

        // Add the required CRLF
        sb.append(getHeaderNewLine());

        return sb.toString(); // Finally build the stringbuffer to a string
    }

    /**
     * Writes "name: value" plus the header line ending. StringBuffer writes a null value as
     * "null".
     */
    private void setHeader(StringBuffer sb, String name, String val){
        sb.append(name).append(HEADER_DELIM).append(val).append(getHeaderNewLine());
    }

    /**
     * Keys and values must be Strings or the casts throw. Order follows the map implementation,
     * and these come after the built-in headers.
     */
    private void addHeaders(StringBuffer sb){
        Map headers = getHeaders();
        if(headers != null) {
            Iterator i = headers.keySet().iterator();
            while(i.hasNext()) {
                String key = (String) i.next();
                String val = (String) headers.get(key);
                setHeader(sb, key, val);
            }
        }
    }

    /**
     * Cookies a=1 and b=2 give the value " a=1; b=2;", in the map's order. With no cookies, no
     * Cookie header is sent.
     */
    private void addCookieHeaders(StringBuffer sb){
        String s = "";
        Iterator i = cookies.keySet().iterator();
        while(i.hasNext()) {
            String key = (String) i.next();
            String val = (String) cookies.get(key);
            s += " " + key + "=" + val + ";";
        }
        if(s.length() > 0)
            setHeader(sb, "Cookie", s);
    }

    /**
     * 
     * 
     * @return String
     */
    public String getSoapAction(){
        return soapAction;
    }

    /**
     * 
     * 
     * @param soapAction String
     */
    public void setSoapAction(String soapAction){
        this.soapAction = soapAction;
    }

    /**
     * 
     * 
     * @return String
     */
    public String getUserAgent(){
        return userAgent;
    }

    /**
     * 
     * @param userAgent String
     */
    public void setUserAgent(String userAgent){
        this.userAgent = userAgent;
    }

    /**
     * 
     * @return String
     */
    public String getResponseReason(){
        return responseReason;
    }

    /**
     * 
     * 
     * @return String
     */
    public String getResponseVersion(){
        return responseVersion;
    }

    /**
     * The input stream will be at the point where the headers need to be processed
     * 
     * 
     * @param input BufferedInputStream
     * @exception IOException
     */
    protected void processHeaders(BufferedInputStream input) throws IOException {

        // Cleared first, so a parse failure does not leave the previous response's status behind.
        responseVersion = null;
        setResponseCode(null);
        responseReason = null;

        String line = readHeaderLine(input);

        StringBuffer sb = new StringBuffer();
        sb.append(line).append(getHeaderNewLine());

        StringTokenizer tokens = new StringTokenizer(line);
        // The status line needs at least a version and a code, e.g. "HTTP/1.1 200 OK". A closed
        // stream yields "" and fails here.
        if(tokens.countTokens() < 2)
            throw new IOException("Request Failed: Invalid response: '" + line + "'");

        responseVersion = tokens.nextToken();
        String responseCode = tokens.nextToken();
        setResponseCode(responseCode);
        // Switching the delimiters to CR/LF takes the rest of the line, so "HTTP/1.0 404 Not
        // Found" gives the reason "Not Found". A missing reason becomes "".
        responseReason = tokens.hasMoreTokens() ? tokens.nextToken("\n\r").trim() : "";

        Map headers = new HashMap();

        while(true) {
            line = readHeaderLine(input);
            // readHeaderLine also returns "" at end of stream, so a cut-off response ends this
            // loop instead of spinning.
            if("".equals(line)) // empty line?
                break;

            int i = line.indexOf(':');
            // Lines without a colon are skipped.
            if(i > -1) {
                String headerName = line.substring(0, i);
                String headerVal = line.substring(i + 1).trim();

                // Set-Cookie is matched in any case and goes to the cookie map with a trimmed
                // name, not to the headers. Other names are lower-cased, and a repeated name keeps
                // its last value.
                if(headerName.toLowerCase().equals("set-cookie")) {
                    i = headerVal.indexOf('=');
                    if(i > -1) {
                        String cookieName = headerVal.substring(0, i);
                        String cookieVal = parseString("=", headerVal, ";");
                        cookies.put(cookieName.trim(), cookieVal);
                    }
                } else
                    headers.put(headerName.toLowerCase(), headerVal);
            }
            sb.append(line).append(getHeaderNewLine());
        }

        // Replaced on every response. Look values up by lower-case name, e.g. "content-type".
        setResponseHeaders(headers);

        // Codes other than 2xx/3xx are only logged through debug and do not throw, so callers must
        // check getResponseCode().
        if(!responseCode.startsWith("2") && !responseCode.startsWith("3"))
            debug("WARN Request Failed: " + responseCode + " " + responseReason);
    }

    /**
     * Reads byte by byte, dropping every CR and stopping after LF. End of stream returns what was
     * read so far, and bytes are decoded in the platform default charset.
     */
    private String readHeaderLine(BufferedInputStream input) throws IOException {
        byte[] buffer = new byte[HEADER_BUF_SIZE];
        int next;
        int count = 0;
        while((next = input.read()) >= 0) {
            print((char) next + "");
            // Finish once termination has been reached
            if(next == '\n')
                break;

            if(next != '\r')
                buffer[count++] = (byte) next;

            // Reached after 4096 non-CR bytes without an LF.
            if(count >= HEADER_BUF_SIZE)
                throw new IOException("HTTP Header too long");
        }
        return new String(buffer, 0, count);
    }

    /**
     * 
     * @param url java.net.URL
     */
    public void setURL(java.net.URL url){
        this.url = url;
        // The scheme is compared in lower case, so "HTTPS" is secure too.
        secure = url.getProtocol().toLowerCase().startsWith("https");
        int port = url.getPort();

        if(port == -1)
            port = secure ? 443 : 80;

        setHostName(url.getHost());
        setPort(port);

        debug("url=" + url);
        debug("  server=" + url.getHost());
        debug("  port=" + port);
        debug("  uri=" + url.getFile());
        debug("  protocol=" + url.getProtocol());
        debug("  secure=" + secure);
    }

    /**
     * 
     * @param url String
     * @exception java.net.MalformedURLException
     */
    public void setURL(String url) throws java.net.MalformedURLException {
        debug("setURL to [" + url + "]");

        // Set before parsing so the catch below knows whether a missing https handler could be the
        // cause.
        secure = url.toLowerCase().startsWith("https:");
        // See if it works as a url as is
        try {
            setURL(new java.net.URL(url));
        }
        catch(java.net.MalformedURLException e) {
            // A non-https URL that fails to parse is rethrown unchanged.
            if(!secure)
                throw e;

            // There is no protocol handler for https write but try to find one
            try {
                // Providers are tried in order. The last one tried stays in the JVM-wide system
                // property, whether parsing succeeds or not.
                setSSLProvider(IBM_SSL_PROTOCOL_PACKAGE);
                setURL(new java.net.URL(url));
            } catch(java.net.MalformedURLException e2) {
                try {
                    setSSLProvider(SUN_SSL_PROTOCOL_PACKAGE);
                    setURL(new java.net.URL(url));
                }
                catch(java.net.MalformedURLException e3) {
                    // If nothing else works report that no secure connection can be made
                    debug(e3 + ". Could not find an HTTPS protocol package.");
                    throw e3;
                }
            }
        }
    }

    private void setSSLProvider(String sslProviderPackage){
        debug("MalformedURLException will try package: " + sslProviderPackage);
        Properties sysProps = System.getProperties();
        // Replaces the whole handler package list for the JVM rather than adding to it.
        sysProps.put("java.protocol.handler.pkgs", sslProviderPackage);
        System.setProperties(sysProps);
    }

    /**
     * Path plus query, e.g. "/la?x=1". Throws NullPointerException while no URL has been set.
     */
    public String getUri(){
        return url.getFile();
    }

    /**
     * 
     * 
     * @return java.net.URL
     */
    public java.net.URL getUrl(){
        return url;
    }

    /**
     * 
     * @return String
     */
    public String getAuthenticatedUser(){
        return authenticatedUser;
    }

    /**
     * 
     * @param authenticatedUser String
     */
    public void setAuthenticatedUser(String authenticatedUser){
        this.authenticatedUser = authenticatedUser;
    }

    /**
     * 
     * @return String
     */
    public String getMimeVersion(){
        return mimeVersion;
    }

    /**
     * 
     * @param mimeVersion String
     */
    public void setMimeVersion(String mimeVersion){
        this.mimeVersion = mimeVersion;
    }

    /**
     * 
     * 
     * @return Map
     */
    public Map getResponseHeaders(){
        return responseHeaders;
    }

    /**
     * 
     * 
     * @param responseHeaders Map
     */
    public void setResponseHeaders(Map responseHeaders){
        this.responseHeaders = responseHeaders;
    }

}

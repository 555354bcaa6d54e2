package com.galnotia.portal.utils.client;

/**
 * Factory class to instantiate Client classes
 * 
 * <p>
 * Instances are obtained as follows:
 * 
 * <pre>
 * ClientFactory f = ClientFactory.getInstance();
 * Client c = f.getClient(&quot;http&quot;);
 * </pre>
 * 
 * 
 * 
 */
public class ClientFactory {
    /**
     * Created once when the class loads. The constructor is private, so getInstance() always
     * returns this same object, and it holds no other state.
     */
    private static final ClientFactory instance = new ClientFactory();

    private ClientFactory(){
    }

    /**
     * 
     * @return ClientFactory
     */
    public static ClientFactory getInstance(){
        return instance;
    }

    /**
     * 
     * @param url String
     * @return Client
     */
    public Client getClient(String url){
        return getClient(url, false);
    }

    /**
     * 
     * @param url String
     * @param debug boolean
     * @return Client
     */
    public Client getClient(String url, boolean debug){

        url = url.toLowerCase();

        // Any url beginning with "http", https included, gets an HTTPClient. The url only picks
        // the class: the new client's host, port and URL are not taken from it.
        if(url.startsWith("http") || url.startsWith("https"))
            return new HTTPClient(debug);
        throw new RuntimeException("Unsupported protocol " + "[" + url + "]");
    }

}

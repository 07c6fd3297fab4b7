/*
 * Fetches the list of outdated program versions from a given host with an unauthenticated GET and
 * hands it back as the worker's result.
 */
package net.lorsavo.client.base;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.GenericType;
import jakarta.ws.rs.core.MediaType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

import net.lorsavo.restserver.MessageBodyOutdated;

public class ReadProgrammversionenWorker extends SwingWorker<List<String>, Void> {

    private String domain;

    public ReadProgrammversionenWorker(String domain) {
        this.domain = domain;
    }

    @Override
    protected List<String> doInBackground() {
        try (Client client = ClientBuilder.newClient()) {
            ArrayList<String> result = new ArrayList<>();

            // With no host the worker returns an empty list; the client is still created and then
            // closed by the try block.
            if (domain == null) {
                return result;
            }

            client.register(MessageBodyOutdated.class);
            StringBuilder url = (new StringBuilder("https://")).append(domain)
                    .append("/javacommserver/administrator/read/outdated");
            WebTarget webtarget = client.target(url.toString());
            GenericType<ArrayList<String>> listType = new GenericType<>() {};
            // A failed request throws here, so the caller's get() throws ExecutionException.
            result = webtarget.request(MediaType.APPLICATION_JSON_TYPE).get(listType);
            return result;
        }
    }

}

/*
 * Loads six administrator data sets from the chat server in one background run: accounts, server
 * config, nicknames, outdated program versions, room filters and user registrations.
 * doInBackground starts each read as its own CompletableFuture on the common fork-join pool and
 * blocks until all six have finished. done then fires six property-change events under the same
 * name, and listeners fetch each result through the matching getter. Four reads post the
 * credentials as a multipart form and two are unauthenticated GETs. Every read opens and closes
 * its own REST client.
 */
package net.lorsavo.client.base;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.GenericType;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.SwingWorker;

import net.lorsavo.restserver.MessageBodyNickname;
import net.lorsavo.restserver.MessageBodyOutdated;
import net.lorsavo.restserver.MessageBodyTransferBenutzerkonto;
import net.lorsavo.restserver.MessageBodyTransferConfig;
import net.lorsavo.restserver.MessageBodyTransferRoomfilter;
import net.lorsavo.restserver.MessageBodyTransferUser;
import net.lorsavo.transfer.TransferBenutzerkonto;
import net.lorsavo.transfer.TransferConfig;
import net.lorsavo.transfer.TransferRoomfilter;
import net.lorsavo.transfer.TransferUser;
import net.lorsavo.window.manager.Control;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public final class AdministratorWorker extends SwingWorker<Void, Void> {

    private static final Logger log = LogManager.getLogger(AdministratorWorker.class);
    /**
     * Property name shared by all six events from done; listeners tell them apart by the new
     * value, one Control constant per data set.
     */
    public static final String SUCCESS = "success";
    private String userid;
    private String password;
    /**
     * The six futures are assigned only in doInBackground, so a getter called before the worker
     * has run hits a null field and throws NullPointerException.
     */
    private CompletableFuture<ArrayList<TransferBenutzerkonto>> accounts;
    private CompletableFuture<TransferConfig> domain;
    private CompletableFuture<List<String>> nicknames;
    private CompletableFuture<List<String>> programmversionen;
    private CompletableFuture<ArrayList<TransferRoomfilter>> roomfilter;
    private CompletableFuture<ArrayList<TransferUser>> userRegistration;

    public AdministratorWorker(String userid, String password) {
        this.userid = userid;
        this.password = password;
    }

    @Override
    protected Void doInBackground() {
        // Supplier cannot throw checked exceptions, so the IOException is wrapped; the future then
        // completes exceptionally and the getter's get() throws ExecutionException with this
        // RuntimeException as its cause.
        accounts = CompletableFuture.supplyAsync(() -> {
            try {
                return readAccounts(userid, password);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        domain = CompletableFuture.supplyAsync(() -> {
            try {
                return readDomain(userid, password);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // These two readers declare no checked exception, so plain method references suffice.
        nicknames = CompletableFuture.supplyAsync(this::readNicknames);
        programmversionen = CompletableFuture.supplyAsync(this::readProgrammversionen);
        roomfilter = CompletableFuture.supplyAsync(() -> {
            try {
                return readRoomfilter(userid, password);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        userRegistration = CompletableFuture.supplyAsync(() -> {
            try {
                return readUserRegistration(userid, password);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // Blocks until every read has finished; if any one failed, join throws
        // CompletionException, doInBackground ends exceptionally, and SwingWorker still calls
        // done.
        CompletableFuture.allOf(accounts, domain, nicknames, programmversionen, roomfilter, userRegistration).join();
        return null;
    }

    @Override
    public void done() {
        // Fires all six events whether or not a read failed; a listener learns of a failure only
        // when the matching getter rethrows it.
        firePropertyChange(SUCCESS, Control.NULL, Control.ACCOUNTS);
        firePropertyChange(SUCCESS, Control.NULL, Control.DOMAIN);
        firePropertyChange(SUCCESS, Control.NULL, Control.NICKNAMES);
        firePropertyChange(SUCCESS, Control.NULL, Control.PROGRAMMVERSIONEN);
        firePropertyChange(SUCCESS, Control.NULL, Control.ROOMFILTER);
        firePropertyChange(SUCCESS, Control.NULL, Control.USER_REGISTRATION);
    }

    /**
     * get() blocks until the read completes and rethrows a read failure as ExecutionException.
     */
    public ArrayList<TransferBenutzerkonto> getAccounts() throws Exception {
        return accounts.get();
    }

    public TransferConfig getDomain() throws Exception {
        return domain.get();
    }

    public List<String> getNicknames() throws Exception {
        return nicknames.get();
    }

    public List<String> getProgrammversionen() throws Exception {
        return programmversionen.get();
    }

    public ArrayList<TransferRoomfilter> getRoomfilter() throws Exception {
        return roomfilter.get();
    }

    public ArrayList<TransferUser> getUserRegistration() throws Exception {
        return userRegistration.get();
    }

    private ArrayList<TransferBenutzerkonto> readAccounts(String userid, String password) throws IOException {
        // try-with-resources closes the client, and the connections it owns, once the response has
        // been read.
        try (Client client = ClientBuilder.newClient()) {
            client.register(MessageBodyTransferBenutzerkonto.class);
            // Needed so the client can write the FormDataMultiPart request body.
            client.register(MultiPartFeature.class);
            StringBuilder url = (new StringBuilder("https://")).append("chat.example")
                    .append("/javacommserver/administrator/read/accounts");
            WebTarget webtarget = client.target(url.toString());

            try (FormDataMultiPart multipart = new FormDataMultiPart()) {
                // This endpoint receives the id under the form field "admin"; the other
                // authenticated reads use "userid".
                multipart.field("admin", userid);
                multipart.field("password", password);
                // The anonymous subclass keeps the generic element type at runtime, so the JSON
                // array is read as an ArrayList of TransferBenutzerkonto.
                GenericType<ArrayList<TransferBenutzerkonto>> listType = new GenericType<>() {};
                // Posts with the multipart's own media type (multipart/form-data with its
                // boundary) and asks for a JSON reply; a non-success status makes post throw a
                // WebApplicationException.
                return webtarget.request(MediaType.APPLICATION_JSON_TYPE).
                        post(Entity.entity(multipart, multipart.getMediaType()), listType);
            }
        }
    }

    private TransferConfig readDomain(String userid, String password) throws IOException {
        try (Client client = ClientBuilder.newClient()) {
            client.register(MultiPartFeature.class);
            client.register(MessageBodyTransferConfig.class);
            StringBuilder url = new StringBuilder();
            url.append("https://").append("chat.example").append("/javacommserver/administrator/read/config");
            WebTarget webtarget = client.target(url.toString());

            try (FormDataMultiPart multipart = new FormDataMultiPart()) {
                multipart.field("userid", userid);
                multipart.field("password", password);
                // Reads a single TransferConfig object rather than a list.
                TransferConfig response = webtarget.request(MediaType.APPLICATION_JSON_TYPE).
                        post(Entity.entity(multipart, multipart.getMediaType()), TransferConfig.class);
                return response;
            }
        }
    }

    /**
     * Unauthenticated GET.
     */
    private List<String> readNicknames() {
        try (Client client = ClientBuilder.newClient()) {
            StringBuilder url = (new StringBuilder("https://")).append("chat.example")
                    .append("/javacommserver/administrator/read/nicknames");
            // No MultiPartFeature here, since this GET sends no form body.
            client.register(MessageBodyNickname.class);
            WebTarget webtarget = client.target(url.toString());
            // The list is read as ArrayList but returned through the List interface.
            GenericType<ArrayList<String>> listType = new GenericType<>() {};
            return webtarget.request(MediaType.APPLICATION_JSON_TYPE).get(listType);
        }
    }

    private List<String> readProgrammversionen() {
        try (Client client = ClientBuilder.newClient()) {
            // Same endpoint that ReadProgrammversionenWorker calls, but against the fixed host.
            client.register(MessageBodyOutdated.class);
            StringBuilder url = (new StringBuilder("https://")).append("chat.example")
                    .append("/javacommserver/administrator/read/outdated");
            WebTarget webtarget = client.target(url.toString());
            GenericType<ArrayList<String>> listType = new GenericType<>() {};
            return webtarget.request(MediaType.APPLICATION_JSON_TYPE).get(listType);
        }
    }

    private ArrayList<TransferRoomfilter> readRoomfilter(String userid, String password) throws IOException {
        try (Client client = ClientBuilder.newClient()) {
            client.register(MessageBodyTransferRoomfilter.class);
            client.register(MultiPartFeature.class);
            // Unlike the account and config reads, this path has no "/read" segment.
            StringBuilder url = (new StringBuilder("https://")).append("chat.example").append("/javacommserver/administrator/roomfilter");
            WebTarget webtarget = client.target(url.toString());
            try (FormDataMultiPart multipart = new FormDataMultiPart()) {
                multipart.field("userid", userid);
                multipart.field("password", password);
                GenericType<ArrayList<TransferRoomfilter>> listType = new GenericType<>() {};
                ArrayList<TransferRoomfilter> result = webtarget.request(MediaType.APPLICATION_JSON_TYPE).post(Entity.entity(multipart, multipart.getMediaType()), listType);
                return result;
            }
        }
    }

    private ArrayList<TransferUser> readUserRegistration(String userid, String password) throws IOException {
        // Same URL and request as ReadUserRegistrationWorker; here any failure reaches the caller
        // through the userRegistration future.
        StringBuilder url = (new StringBuilder("https://")).append("chat.example")
                .append("/javacommserver/administrator/user");

        try (Client client = ClientBuilder.newClient()) {
            client.register(MultiPartFeature.class);
            client.register(MessageBodyTransferUser.class);

            WebTarget webtarget = client.target(url.toString());
            GenericType<ArrayList<TransferUser>> listType = new GenericType<>() {};

            try (FormDataMultiPart multipart = new FormDataMultiPart()) {
                multipart.field("userid", userid);
                multipart.field("password", password);
                ArrayList<TransferUser> response = webtarget.request(MediaType.APPLICATION_JSON_TYPE).post(Entity.entity(multipart, multipart.getMediaType()), listType);
                return response;
            }

        }
    }

}

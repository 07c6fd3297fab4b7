/*
 * Posts the user id and password as a multipart form to the fixed host's administrator user
 * endpoint and returns the decoded list of TransferUser as the worker's result. A network, status
 * or decoding failure propagates out of doInBackground, so the caller's get() throws
 * ExecutionException instead of receiving a list.
 */
package net.lorsavo.client.base;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.GenericType;
import jakarta.ws.rs.core.MediaType;

import java.util.ArrayList;

import javax.swing.SwingWorker;

import net.lorsavo.restserver.MessageBodyTransferUser;
import net.lorsavo.transfer.TransferUser;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class ReadUserRegistrationWorker extends SwingWorker<ArrayList<TransferUser>, Void> {

    private String userid;
    private String password;

    public ReadUserRegistrationWorker(String userid, String password) {
        this.userid = userid;
        this.password = password;
    }

    @Override
    protected ArrayList<TransferUser> doInBackground() throws Exception {
        StringBuilder url = (new StringBuilder("https://")).append("chat.example")
                .append("/javacommserver/administrator/user");

        try (Client client = ClientBuilder.newClient()) {
            // MultiPartFeature writes the form body and MessageBodyTransferUser is registered to
            // read the reply.
            client.register(MultiPartFeature.class);
            client.register(MessageBodyTransferUser.class);

            WebTarget webtarget = client.target(url.toString());
            // The anonymous GenericType keeps the element type so the JSON array decodes into
            // TransferUser objects.
            GenericType<ArrayList<TransferUser>> listType = new GenericType<>() {};

            // The multipart is closed after the response has been read, since post returns only
            // once the reply is decoded.
            try (FormDataMultiPart multipart = new FormDataMultiPart()) {
                multipart.field("userid", userid);
                multipart.field("password", password);
                ArrayList<TransferUser> response = webtarget.request(MediaType.APPLICATION_JSON_TYPE).post(Entity.entity(multipart, multipart.getMediaType()), listType);
                return response;
            }

        }

    }

}

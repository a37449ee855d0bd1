package it.normenix.keycloakclient.invoker;

import it.normenix.keycloakclient.invoker.auth.Authentication;
import it.normenix.keycloakclient.invoker.auth.HttpBasicAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

/**
 * Sends the API requests with the Jersey client; JSON replies are read with Jackson.
 */
public class ApiClient {
    private final Client httpClient = ClientBuilder.newClient();
    private final Map<String, Authentication> authentications = new HashMap<String, Authentication>();
    private String basePath = "";

    public ApiClient() {
        // Only "Basic" is registered; the setters below cast this entry.
        authentications.put("Basic", new HttpBasicAuth());
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public void setUsername(String username) {
        ((HttpBasicAuth) authentications.get("Basic")).setUsername(username);
    }

    public void setPassword(String password) {
        ((HttpBasicAuth) authentications.get("Basic")).setPassword(password);
    }

    /**
     * @return the accepted types joined, or null when there are none
     */
    public String selectHeaderAccept(String[] accepts) {
        // Null makes invokeAPI send no Accept header.
        return accepts.length == 0 ? null : String.join(",", accepts);
    }

    /**
     * @return the first content type, or JSON when there is none
     */
    public String selectHeaderContentType(String[] contentTypes) {
        return contentTypes.length == 0 ? "application/json" : contentTypes[0];
    }

    /**
     * Applies the named authentications, sends the request (the form params form-encoded when
     * there are any, else the body) and reads a 2xx reply into returnType.
     * @throws ApiException with the status and body of any other reply, or when the call fails
     */
    public <T> T invokeAPI(String path, String method, List<Pair> queryParams, Object body, Map<String, String> headerParams,
            Map<String, Object> formParams, String accept, String contentType, String[] authNames, GenericType<T> returnType) throws ApiException {
        // Each authentication writes into queryParams and headerParams, so this runs before the
        // target and headers are built; a name other than "Basic" finds no entry.
        for (String authName : authNames) {
            authentications.get(authName).applyToParams(queryParams, headerParams);
        }
        // The path is appended to basePath as is, with no slash added or removed.
        WebTarget target = httpClient.target(basePath + path);
        for (Pair param : queryParams) {
            target = target.queryParam(param.getName(), param.getValue());
        }
        Invocation.Builder request = target.request();
        if (accept != null) {
            request = request.accept(accept);
        }
        for (Map.Entry<String, String> header : headerParams.entrySet()) {
            request = request.header(header.getKey(), header.getValue());
        }
        // A null body is sent as a request without an entity.
        Entity<?> entity = body == null ? null : Entity.entity(body, contentType);
        // Any form parameter replaces the body, so a body passed with form params is not sent.
        if (!formParams.isEmpty()) {
            Form form = new Form();
            for (Map.Entry<String, Object> param : formParams.entrySet()) {
                // A null value goes out as the text "null".
                form.param(param.getKey(), String.valueOf(param.getValue()));
            }
            entity = Entity.form(form);
        }
        // The response is closed here whether it is read or not.
        try (Response response = request.method(method, entity)) {
            // Every status outside 2xx throws, redirects included; the error body is read as plain
            // text.
            if (response.getStatusInfo().getFamily() != Response.Status.Family.SUCCESSFUL) {
                throw new ApiException(response.getStatus(), response.readEntity(String.class));
            }
            return response.readEntity(returnType);
        } catch (ProcessingException e) {
            throw new ApiException(0, e.getMessage());
        }
    }
}

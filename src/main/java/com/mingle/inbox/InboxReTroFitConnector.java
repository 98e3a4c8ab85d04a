/*
 * Builds one Retrofit REST adapter for the inbox service and exposes its generated MingleApi proxy
 * through the static inboxApi field. initialize must run before inboxApi is used, since the field
 * stays null until then, and calling it again replaces both the adapter and the proxy. JSON goes
 * through Gson with snake_case field names and a Date adapter, and an OkHttp client sends the
 * requests. Every API method returns void and delivers its result or error to the given Callback,
 * with extra query parameters supplied per call in the options map.
 */
package com.mingle.inbox;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.mingle.inbox.model.ConversationStatus;
import com.mingle.inbox.model.CreateInboxUserRequest;
import com.mingle.inbox.model.CreateInboxUserResponse;
import com.mingle.inbox.model.InboxMessageRequest;
import com.mingle.inbox.model.MingleConversation;
import com.mingle.inbox.model.MingleMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public class InboxReTroFitConnector {
    public static MingleApi inboxApi;
    private static RestAdapter restAdapter;

    public static void initialize() {
        // LOWER_CASE_WITH_UNDERSCORES maps a Java field such as conversationId to the JSON key
        // conversation_id in both directions; DateTypeAdapter handles Date fields.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();

        // Logging is off, so request and response headers and bodies are not written to the log.
        restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient())
                .setConverter(new GsonConverter(gson))

                .setEndpoint("https://inbox.example")

                .build();
        // Retrofit builds the implementation from the interface annotations, so changing a path,
        // method or header needs only an annotation change.
        inboxApi = restAdapter.create(MingleApi.class);
    }

    public interface MingleApi {

        //Create inbox user
        @POST("/users")
        @Headers({"Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""})
        public void createInboxUser(@QueryMap Map<String, String> options,
                                    @Body CreateInboxUserRequest body,
                                    Callback<CreateInboxUserResponse> callback);

        //List conversation
        @GET("/conversations")
        @Headers({"Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""})
        public void listLastestConversation(@QueryMap Map<String, String> options,
                                     Callback<ArrayList<MingleConversation>> callback);
        /**
         * Sends the same request as listLastestConversation; the two differ only in the options
         * the caller passes.
         */
        @GET("/conversations")
        @Headers({"Content-type: application/json", "Authorization: Token token=\"YOUR_API_TOKEN\""})
        public void loadOlderConversation(@QueryMap Map<String, String> options,
                                     Callback<ArrayList<MingleConversation>> callback);

        //Conversation info
        @GET("/conversations/{conversation_id}")
        @Headers({"Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""})
        public void getConversationInfo(@Path("conversation_id") int conversationId, @QueryMap Map<String, String> options,
                             Callback<MingleConversation> callback);

        /**
         * The response body is not read, so the callback is typed Void and only reports success or
         * failure.
         */
        @DELETE("/conversations/{conversation_id}")
        @Headers({"Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""})
        public void deleteConversation(@QueryMap Map<String, String> options, @Path("conversation_id") int conversationId, Callback<Void> callback);

        //Message
        @Headers({"Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""})
        @GET("/messages")
        public void getMoreMessageOfConversation(@QueryMap Map<String, String> options,
                                                 Callback<ArrayList<MingleMessage>> callback);

        /**
         * This method and sendConversationMessageWithConversationId send the same POST with the
         * same body type; which target receives the message depends only on the fields filled in
         * the request body.
         */
        @Headers({"Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""})
        @POST("/messages")
        public void sendConversationMessageWithUserId(@QueryMap Map<String, String> options,
                                                         @Body InboxMessageRequest body,
                                                         Callback<MingleMessage> callback);

        /**
         * Identical request to sendConversationMessageWithUserId; the caller selects a
         * conversation through the body it builds.
         */
        @Headers({"Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""})
        @POST("/messages")
        public void sendConversationMessageWithConversationId(@QueryMap Map<String, String> options,
                                                         @Body InboxMessageRequest body,
                                                         Callback<MingleMessage> callback);
        //Broadcast message
        @Headers({"Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""})
        @GET("/messages/{message_id}/broadcast")
        public void requestBroadcastNewMessage( @Path("message_id") int messageId,
                                                            @QueryMap Map<String, String> options,
                                                           Callback<Void> callback);

        //Join conversation
        @POST("/conversations/{conversation_id}/join")
        @Headers({"Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""})
        public void joinConversation(@QueryMap Map<String, String> options,
                                     @Path("conversation_id") int conversationId,
                                     @Body Map participants,
                                     Callback<Void> callback);
        /**
         * Mirrors joinConversation on the leave path; participants is a raw Map that Gson
         * serializes as the JSON body.
         */
        @POST("/conversations/{conversation_id}/leave")
        @Headers({"Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""})
        public void leaveConversation(@QueryMap Map<String, String> options,
                                     @Path("conversation_id") int conversationId,
                                     @Body Map participants,
                                     Callback<Void> callback);

        //Mark as seen / update status
        @Headers({"Content-type: application/json",
                "Authorization: Token token=\"YOUR_API_TOKEN\""})
        @PUT("/conversations/{conversation_id}/mark_as_read")
        public void updateConversationStatus(@Body ConversationStatus status,
                                             @Path("conversation_id") int conversationId,
                                             @QueryMap Map<String, String> options,
                                         Callback<Void> callback);
    }
}

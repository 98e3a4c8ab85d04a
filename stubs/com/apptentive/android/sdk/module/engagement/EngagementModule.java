// Stand-in for Apptentive's interaction launcher (not served): a plain message center, the
// greeting's title and body, a text field and Send. Send delivers the text, with the person the app
// set, to the feedback host (the backend stand-in); an empty text is not sent.
package com.apptentive.android.sdk.module.engagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.engagement.interaction.model.Interaction;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the interaction as a plain dialog on the given activity instead of Apptentive's own
 * screens. On Send it posts the text and the stored person as JSON from a new thread, and it
 * always returns true.
 */
public final class EngagementModule {

    public static boolean launchInteraction(Activity activity, Interaction interaction) {
        final EditText text = new EditText(activity);
        text.setId(android.R.id.edit);
        new AlertDialog.Builder(activity)
                .setTitle(interaction.title)
                .setMessage(interaction.body)
                .setView(text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Text that is only whitespace is not sent; any other text is sent
                        // untrimmed, such as " hi " as " hi ".
                        if (text.getText().toString().trim().length() > 0) {
                            send(text.getText().toString());
                        }
                    }
                })
                .show();
        return true;
    }

    private static void send(String message) {
        final JSONObject body = new JSONObject();
        try {
            JSONObject person = new JSONObject();
            person.put("name", Apptentive.personName());
            person.put("custom_data", new JSONObject(Apptentive.personData()));
            body.put("body", message);
            body.put("person", person);
        } catch (JSONException e) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://api.apptentive.com/messages").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

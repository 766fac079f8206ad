/*
 * Shows the sign-in form, or the main screen when the login preferences already hold a non-empty
 * auth, and wires three buttons. Sign-in posts user_id and password with Volley. On a true status
 * it stores the returned id and auth and then reveals the main screen, and that stored auth is
 * what makes later starts skip the form. The other two buttons each put a new fragment into the
 * container. One progress dialog, made in onCreate, is reused for every attempt and dismissed on
 * both the reply path and the error path.
 */
package com.lanlanex.kig;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanlanex.kig.Network.NetworkConnectionCheck;
import com.lanlanex.kig.Utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The program's start. Until a member has signed in it shows the sign-in form; then the main
 * screen, from which the member opens View Members (LowerPage) and Enquiry (Main2Activity) in the
 * container below its buttons.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file that holds the signed-in member's "id" and "auth".
     */
    public static final String login = "login";

    private EditText userId, password;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mProgress = new ProgressDialog(this);
        userId = findViewById(R.id.userId);
        password = findViewById(R.id.password);
        // Only the presence of a token matters here; it is not sent to the server, so any stored
        // string skips the form.
        if (!TextUtils.isEmpty(getSharedPreferences(login, MODE_PRIVATE).getString("auth", ""))) {
            showMainScreen();
        }

        // All three listeners are set whichever screen shows, since the form and the main screen
        // live in the same layout.
        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.viewMembers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new LowerPage());
            }
        });
        findViewById(R.id.enquiry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new Main2Activity());
            }
        });
    }

    private void showMainScreen() {
        findViewById(R.id.signInForm).setVisibility(View.GONE);
        findViewById(R.id.mainScreen).setVisibility(View.VISIBLE);
    }

    private void show(Fragment fragment) {
        // replace removes the fragment now in the container, and addToBackStack lets Back restore
        // it. Each tap adds another entry, so tapping the same button twice needs two Backs to
        // return.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    private void signIn() {
        final String userIdVal = userId.getText().toString();
        final String passwordVal = password.getText().toString();
        // Checked before the network and before the dialog, so an empty field sends nothing and
        // shows no dialog. The text is not trimmed, so a lone space counts as filled.
        if (TextUtils.isEmpty(userIdVal) || TextUtils.isEmpty(passwordVal)) {
            Toast.makeText(this, "Required field empty!", Toast.LENGTH_LONG).show();
        } else if (new NetworkConnectionCheck(this).isConnected()) {
            mProgress.setMessage("Signing in...");
            mProgress.show();
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.SIGNUP,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Keeps only the span from the first '{' to the last '}', so text
                                // around the object is ignored. With no brace at all, indexOf
                                // gives -1 and substring(-1, 0) throws
                                // StringIndexOutOfBoundsException, which is caught below.
                                JSONObject jsonObjectJ = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                Boolean status = jsonObjectJ.getBoolean("status");
                                if (status) {
                                    // The getString calls run before apply, so a reply missing
                                    // user_id or auth throws and leaves the preferences untouched.
                                    // Only the first element of data is read.
                                    JSONObject details = jsonObjectJ.getJSONArray("data").getJSONObject(0);
                                    getSharedPreferences(login, MODE_PRIVATE).edit()
                                            .putString("id", details.getString("user_id"))
                                            .putString("auth", details.getString("auth"))
                                            .apply();
                                    showMainScreen();
                                } else {
                                    Toast.makeText(MainActivity.this, jsonObjectJ.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            // Placed after the try, so the dialog closes even when parsing failed;
                            // in that case no message is shown.
                            mProgress.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProgress.dismiss();
                    Toast.makeText(MainActivity.this, "Some error occured. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }  ){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> jsonArrayRequestParams = new HashMap<>();
                    jsonArrayRequestParams.put("user_id", userIdVal);
                    jsonArrayRequestParams.put("password", passwordVal);
                    return jsonArrayRequestParams;
                }
            };
            // Allows 10 s for the first try and one retry. Volley grows the timeout by timeout
            // times the multiplier, so the retry gets 20 s and the error listener can run about 30
            // s after the tap.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    1,
                    1.0f));

            requestQueue.add(stringRequest);
        }
    }
}

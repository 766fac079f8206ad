/*
 * Fragment with one text box for sending an enquiry. A tap on the send button posts the non-empty
 * text with the stored id and auth, under the fixed subject "Enquiry", while a progress dialog
 * covers the request. A true status clears the box and confirms; a false status shows the server's
 * message, and a network error shows a generic one. Empty text only shows a toast and sends
 * nothing.
 */
package com.lanlanex.kig;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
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
import com.lanlanex.kig.Utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends Fragment {

    private EditText enquiryTextBox;
    private Button sendBtn;
    private ProgressDialog mProgress;
    /**
     * Read when the view is created; getParams uses these values when the request is sent.
     */
    private String id, auth;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_main2, container, false);
        ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(Html.fromHtml("<font color='#115386'><b>Enquiry</b></font>"));
        }
        SharedPreferences data = getActivity().getSharedPreferences(MainActivity.login, Context.MODE_PRIVATE);
        id = data.getString("id", "0");
        auth = data.getString("auth", "0");
        // A new dialog for each view creation, tied to the current activity.
        mProgress = new ProgressDialog(getActivity());

        enquiryTextBox = view.findViewById(R.id.carsTextBox);
        sendBtn = view.findViewById(R.id.profEditSub);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as final so getParams sends the text as it was at the tap, even if the
                // box is edited while the request runs.
                final String enquiryTextBoxVal = enquiryTextBox.getText().toString();
                // TextUtils.isEmpty rejects only empty text, so text of spaces alone is still
                // sent.
                if (!TextUtils.isEmpty(enquiryTextBoxVal)){
                    mProgress.setMessage("Sending Message...");
                    mProgress.show();
                    // Each send builds a new request queue.
                    RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            Constants.ENQUIRY,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Keeps only the text from the first '{' through the last
                                        // '}'; a reply with no braces throws
                                        // StringIndexOutOfBoundsException, which the catch below
                                        // handles.
                                        JSONObject jsonObjectJ = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                        Boolean status = jsonObjectJ.getBoolean("status");
                                        // Read before status is checked, so a reply without a
                                        // message key throws even when status is true, and the
                                        // catch then closes the dialog with no toast and the text
                                        // kept.
                                        String msg = jsonObjectJ.getString("message");

                                        if (status){
                                            mProgress.dismiss();
                                            // The box is cleared only on success, so a failed
                                            // enquiry can be sent again without retyping it.
                                            enquiryTextBox.setText("");
                                            Toast.makeText(view.getContext(), "Message sent successfully!", Toast.LENGTH_LONG).show();
                                        } else {
                                            // A false status keeps the typed text and shows the
                                            // server's reason.
                                            Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
                                            mProgress.dismiss();
                                        }
                                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                        mProgress.dismiss();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Reached after the single retry fails; the typed text is kept.
                            mProgress.dismiss();
                            Toast.makeText(view.getContext(), "Some error occured. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }
                    }  ){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> jsonArrayRequestParams = new HashMap<>();
                            jsonArrayRequestParams.put("user_id", id);
                            jsonArrayRequestParams.put("auth", auth);
                            jsonArrayRequestParams.put("subject", "Enquiry");
                            // The typed text goes in the description field, not the subject.
                            jsonArrayRequestParams.put("description", enquiryTextBoxVal);
                            return jsonArrayRequestParams;
                        }
                    };
                    // Timeout is 10000 ms with one retry, and the retry waits 20000 ms, since a
                    // multiplier of 1.0 doubles the timeout.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                            1,
                            1.0f));

                    requestQueue.add(stringRequest);
                } else {
                    Toast.makeText(getActivity(), "Required field empty!", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

}

/*
 * Fragment that shows the logged-in member's own id and name and, below them, the list of that
 * member's children, each of which can be expanded through LowerAdapter. On creation it reads id
 * and auth from the login preferences and sends two independent POST requests with them. The reply
 * from the profile endpoint fills the header, and the reply from the child endpoint fills the
 * list. The replies may arrive in either order, since each touches only its own views. The
 * progress bar stays visible until the child request answers or fails.
 */
package com.lanlanex.kig;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanlanex.kig.Utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowerPage extends Fragment {

    /**
     * Replaced by a new adapter each time the child reply arrives.
     */
    LowerAdapter homeAdapter;
    /**
     * A field, so it outlives a re-created view. It is cleared only on a true status, so after a
     * false status or a parse failure its earlier contents are shown again.
     */
    private List<LowerItems> homeItemsList = new ArrayList<>();
    private ProgressBar progressD;
    /**
     * Set here before either request is queued; both getParams overrides read them when the
     * requests are sent.
     */
    private String id, auth;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_lower_page, container, false);

        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(Html.fromHtml("<font color='#115386'><b>View Members</b></font>"));
        }
        SharedPreferences data = getActivity().getSharedPreferences(MainActivity.login, Context.MODE_PRIVATE);
        id = data.getString("id", "00000");
        auth = data.getString("auth", "00000");
        // This is the list in the fragment's own layout, not the nested list inside a row.
        final RecyclerView membersView = view.findViewById(R.id.addNeoView);
        membersView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressD = view.findViewById(R.id.progressD);
        progressD.setVisibility(View.VISIBLE);

        final TextView userid = view.findViewById(R.id.addId);
        final TextView addName = view.findViewById(R.id.addName);
        ImageButton backBtn = view.findViewById(R.id.back);
        // Starts MainActivity with the page extra "main"; this listener does not remove the
        // fragment itself.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.putExtra("page", "main");
                startActivity(i);
            }
        });
        RequestQueue profileQueue = Volley.newRequestQueue(getActivity());

        StringRequest profileRequest = new StringRequest(Request.Method.POST,
                Constants.GET_PROFILE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Same cut as in LowerAdapter: the text from the first '{' through the
                            // last '}'. A reply with no braces throws
                            // StringIndexOutOfBoundsException, which is caught below.
                            JSONObject jsonObjectJ = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                            Boolean status = jsonObjectJ.getBoolean("status");
                            if (status){
                                JSONArray data = jsonObjectJ.getJSONArray("data");
                                // Only the first profile entry is read; an empty data array throws
                                // JSONException, and the header stays unfilled.
                                JSONObject details = data.getJSONObject(0);
                                String user_name = details.getString("user_name");
                                // The header shows the id stored in preferences, not one taken
                                // from the reply.
                                userid.setText(id);
                                addName.setText(user_name.toUpperCase());

                            }
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            // Parse failures are only logged, and the header stays empty.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A profile network failure is ignored; the list request runs on its own and is not
            // affected.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }  ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> jsonArrayRequestParams = new HashMap<>();
                jsonArrayRequestParams.put("user_id", id);
                jsonArrayRequestParams.put("auth", auth);
                return jsonArrayRequestParams;
            }
        };
        profileRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));

        profileQueue.add(profileRequest);

        // A separate queue, so the list request does not wait for the profile request.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.CHILD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObjectJ = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                            Boolean status = jsonObjectJ.getBoolean("status");
                            if (status){
                                // Cleared only after status is known to be true, so a failed reply
                                // does not wipe the current list.
                                homeItemsList.clear();
                                membersView.removeAllViews();

                                JSONArray message = jsonObjectJ.getJSONArray("message");
                                for (int i = 0; i < message.length(); i++){
                                    JSONObject jo = message.getJSONObject(i);
                                    // A missing user_id or user_name in any element throws;
                                    // members already added stay in the list and are shown.
                                    LowerItems mem = new LowerItems(jo.getString("user_id"), jo.getString("user_name"));
                                    homeItemsList.add(mem);
                                }
                            } else {
                                // On a false status the message key holds a string to show, not
                                // the member array.
                                String message = jsonObjectJ.getString("message");
                                Toast.makeText(view.getContext(),message,Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try/catch whatever the outcome, so the bar is always
                        // hidden and the list shows homeItemsList, which may be empty.
                        homeAdapter = new LowerAdapter(view.getContext(), homeItemsList, "lower");
                        membersView.setAdapter(homeAdapter);
                        progressD.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the bar is hidden, but no adapter is set, so the list stays
                // blank.
                progressD.setVisibility(View.GONE);
            }
        }  ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> jsonArrayRequestParams = new HashMap<>();
                jsonArrayRequestParams.put("user_id", id);
                jsonArrayRequestParams.put("auth", auth);
                return jsonArrayRequestParams;
            }
        };
        // One retry, with a first timeout of 10000 ms and a retry timeout of 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));

        requestQueue.add(stringRequest);

        // Returned before either reply arrives; Volley later calls the listeners on the main
        // thread.
        return view;
    }

}

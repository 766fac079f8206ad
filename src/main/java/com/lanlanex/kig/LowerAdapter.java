/*
 * Shows a list of members as rows of id and name, and lets each row expand in place to show that
 * member's children. Tapping a row's expand icon posts the member's id and the stored auth value
 * to the child endpoint. It then cuts the JSON object out of the reply and, when status is true,
 * fills the row's nested RecyclerView with a new LowerAdapter over those children, so the tree
 * opens level by level. The collapse icon hides the nested list again. One ProgressDialog per
 * adapter covers each request and is dismissed on success, on a false status, on a parse failure
 * and on a network error.
 */
package com.lanlanex.kig;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class LowerAdapter extends RecyclerView.Adapter<LowerAdapter.RecyclerViewHolder>{
    private Context mCtx;
    private List<LowerItems> homeItemsList;
    private String page;
    /**
     * Holds only the child adapter created by the most recent successful expansion in this
     * adapter; each expansion replaces it.
     */
    LowerAdapter lowerAdapter;
    /**
     * Created once, in the constructor, from the same context as the rows; every row of this
     * adapter shows and dismisses this one dialog.
     */
    private ProgressDialog mProgress;

    /**
     * The list reference is kept, not copied, so getItemCount and binding read whatever the
     * caller's list holds at that time.
     */
    public LowerAdapter(Context mCtx, List<LowerItems> homeItemsList, String page){
        this.mCtx = mCtx;
        this.homeItemsList = homeItemsList;
        this.page = page;
        mProgress = new ProgressDialog(mCtx);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root the row's own layout_ attributes are not applied at inflation;
        // RecyclerView gives the row default layout params when it attaches it.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.lower_items,null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, int position) {
        // Captured as final so both click listeners below post and act for the member bound now,
        // not for whatever the holder shows later.
        final LowerItems homeItems = homeItemsList.get(position);
        // A recycled row may have been expanded for another member, so it starts collapsed.
        holder.addNeoView.setAdapter(null);
        holder.addNeoView.setVisibility(View.GONE);
        holder.addBtn.setVisibility(View.VISIBLE);
        holder.addBtnUp.setVisibility(View.GONE);

                holder.addId.setText(homeItems.getId());
                holder.addName.setText(homeItems.getName());
                // The listener is set again on every bind, so a recycled holder never keeps a
                // listener that refers to its previous member.
                holder.addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.setMessage("Fetching...");
                        mProgress.show();
                        // Each tap builds a new request queue for its single request.
                        RequestQueue requestQueue = Volley.newRequestQueue(mCtx);

                        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                Constants.CHILD,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // Keeps only the text from the first '{' through the
                                            // last '}', so any text around the JSON object is
                                            // dropped: for "ok{"status":true}\n" this gives
                                            // "{"status":true}". With no braces, indexOf gives -1
                                            // and substring throws
                                            // StringIndexOutOfBoundsException, which the catch
                                            // below handles.
                                            JSONObject jsonObjectJ = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                            Boolean status = jsonObjectJ.getBoolean("status");
                                            if (status){
                                                // A new list for each response, so each expanded
                                                // row's child adapter holds its own children.
                                                List <LowerItems> homeItemsList2 = new ArrayList<>();
                                                // Clears any child rows still attached before the
                                                // new adapter is set.
                                                holder.addNeoView.removeAllViews();
                                                JSONArray message = jsonObjectJ.getJSONArray("message");
                                                for (int i = 0; i < message.length(); i++){
                                                    JSONObject jo = message.getJSONObject(i);
                                                    // Every element needs both user_id and user_name;
                                                    // one missing key throws, so no children are shown
                                                    // and the catch dismisses the dialog.
                                                    LowerItems mem = new LowerItems(jo.getString("user_id"), jo.getString("user_name"));
                                                    homeItemsList2.add(mem);
                                                }
                                                holder.addNeoView.setVisibility(View.VISIBLE);
                                                holder.addNeoView.setLayoutManager(new LinearLayoutManager(mCtx));
                                                lowerAdapter = new LowerAdapter(mCtx, homeItemsList2, "lower");
                                                holder.addNeoView.setAdapter(lowerAdapter);
                                                // Swaps the icons so that only collapse is offered
                                                // while the children are shown.
                                                holder.addBtn.setVisibility(View.GONE);
                                                holder.addBtnUp.setVisibility(View.VISIBLE);
                                                mProgress.dismiss();
                                            } else {
                                                // A false status leaves the row collapsed, with the
                                                // expand icon still showing, so the user can try
                                                // again.
                                                Toast.makeText(mCtx,"No child found!",Toast.LENGTH_SHORT).show();
                                                mProgress.dismiss();
                                            }
                                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                                            // Malformed replies are only logged; the row keeps its
                                            // collapsed state.
                                            e.printStackTrace();
                                            mProgress.dismiss();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network failure, reached after the one retry set below, closes
                                // the dialog without any message to the user.
                                mProgress.dismiss();
                            }
                        }  ){
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String,String> jsonArrayRequestParams = new HashMap<>();
                                jsonArrayRequestParams.put("user_id", homeItems.getId());
                                // The auth value is read from the login preferences when the
                                // request is sent, and the default is used if no auth value is
                                // stored.
                                jsonArrayRequestParams.put("auth", mCtx.getSharedPreferences(MainActivity.login, Context.MODE_PRIVATE).getString("auth", "00000"));
                                return jsonArrayRequestParams;
                            }
                        };
                        // Timeout is 10000 ms with one retry; Volley raises the timeout by timeout
                        // × multiplier, so the retry waits 10000 + 10000 × 1.0 = 20000 ms.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                                1,
                                1.0f));

                        requestQueue.add(stringRequest);
                    }
                });


                holder.addBtnUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapsing discards this row's child adapter and its children, so
                        // expanding again always sends a new request.
                        holder.addNeoView.setAdapter(null);
                        // Removes the child rows left attached after the adapter is detached.
                        holder.addNeoView.removeAllViews();
                        holder.addNeoView.setVisibility(View.GONE);
                        holder.addBtn.setVisibility(View.VISIBLE);
                        holder.addBtnUp.setVisibility(View.GONE);
                    }
                });

    }


    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and onBindViewHolder is never called.
        return homeItemsList.size();
    }

    /**
     * Looks up the row's views once per holder, so binding does not search the view tree again.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView addId, addName;
        private ImageView addBtn, addBtnUp;
        private RecyclerView addNeoView;
        private LinearLayout topLay;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            addId = itemView.findViewById(R.id.addId);
            addName = itemView.findViewById(R.id.addName);
            addBtn = itemView.findViewById(R.id.addBtn);
            // The nested list that an expansion fills with this member's children.
            addNeoView = itemView.findViewById(R.id.addNeoView);
            addBtnUp = itemView.findViewById(R.id.addBtnUp);
            topLay = itemView.findViewById(R.id.topLay);
        }
    }
}

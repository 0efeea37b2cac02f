/*
 * Drives a paged list that mixes three row kinds: wallpaper tiles for DpItem elements, a spinner
 * for null elements and a banner for any other element, which must be a View. For lists that are
 * not related lists, a scroll listener sets a loading flag once the end comes near, and
 * resetLoading clears it. Tiles show a Glide image and a shortened download count. A tap opens
 * FullScreenActivity through App's selected wallpaper. For the owner, a delete button asks for
 * confirmation, posts a delete request through Volley and removes the row on success. Banner rows
 * host either the list's own View or a random banner from App.
 */
package app.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.activity.FullScreenActivity;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.BannerItem;
import com.renlerel.dpstatus.R;
import com.squareup.picasso.Picasso;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import models.DpItem;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperAdapter extends RecyclerView.Adapter
{

    /**
     * The three view-type values only need to differ. getItemViewType returns them and
     * onCreateViewHolder maps them back; any unrecognised value gets the banner layout.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeProgress = 0;
    private final int viewTypeBanner = 2;


    /**
     * Refreshed on each scroll event to compare the list size with the last visible position.
     */
    private int  lastVisibleItem,  totalItemCount;
    /**
     * Stays true from the moment the end comes within loadThreshold until resetLoading is called.
     * While it is set, further scrolling does not change it.
     */
    private  boolean isLoading;
    /**
     * Number of rows before the end at which the loading flag is set.
     */
    private int  loadThreshold = 5;
    /**
     * Assigned when a delete starts and dismissed by whichever response listener runs.
     */
    private ProgressDialog progressDialog;

    Context context;
    private List items;
    App app;


    public WallpaperAdapter(Context context, List items, RecyclerView recyclerView, boolean isRelated)
    {
        this.items=items;
        this.context=context;
        this.app=App.getInstance();

        // Related lists never get the scroll listener, so their loading flag stays false.
        if(!isRelated){

            // GridLayoutManager extends LinearLayoutManager, so grids pass this check; any other
            // layout manager gets no listener.
            if(recyclerView.getLayoutManager() instanceof LinearLayoutManager)
            {

                final LinearLayoutManager layoutManager= (LinearLayoutManager)recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = layoutManager.getItemCount();
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                        Log.d("asasas","params osition="+lastVisibleItem);

                        // Marks loading once the end of the list comes within the threshold
                        if(!isLoading && (totalItemCount <= lastVisibleItem + loadThreshold))
                        {
                            // With 20 items and threshold 5, a last visible position of 15 gives
                            // 20 <= 20 and sets the flag; at 14 it stays false.
                            isLoading = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * position is the adapter index removed on success. dpId and userId are the values posted to
     * the server.
     */
    void deleteWallpaper(final int position, final String dpId,final String userId){

        String url=app.getBaseUrl()+"dp2019/api2/deletephoto.php";



        // Expires any cached entry for this request key fully, so a stored reply is not reused for
        // the delete.
        app.getRequestQueue().getCache().invalidate(Request.Method.POST + "-" + url, true);

        StringRequest strReq = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                Log.d("register","response="+response);
                // Dismissed before parsing, so the dialog closes even when the body is not valid
                // JSON.
                progressDialog.dismiss();
                    try {
                        JSONObject jsonObj=new JSONObject(response);
                    // A missing "status", or a non-success reply with no "message", throws
                    // JSONException, which shows the failure toast.
                    if (jsonObj.getString("status").equals("success"))
                    {
                        Toast.makeText(context, jsonObj.optString("message", "Photo Deleted"), Toast.LENGTH_SHORT).show();

                        // Removes by the index captured when the dialog was confirmed.
                        // notifyDataSetChanged then rebinds every row, so position tags of later
                        // rows move down with their items.
                        items.remove(position);


                        notifyDataSetChanged();
                    } else if (jsonObj.getString("status").equals("logout")) {
                        // A "logout" status ends the session through App and leaves the row in
                        // place.
                        app.logout();
                        Toast.makeText(context, "You are logged out. Please login again", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,"Server Access Failure",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network errors, and timeouts after all retries, end here; the row stays.
                progressDialog.dismiss();
                Toast.makeText(context,"Server Access Failure",Toast.LENGTH_SHORT).show();
            }
        })

        {
            @Override
            protected Map getParams() {
                // Posting parameters to the delete url
                Log.d("login","params");

                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
                String currentDateandTime = sdf.format(new Date());

               String imageName =(currentDateandTime+app.getCustomUsername().toLowerCase()+System.currentTimeMillis()+".jpg").trim();
                // Volley sends these as form fields: the user id as "id", the wallpaper id as
                // "photoid", plus the access token, API key and package name.
                Map params = new HashMap();
                params.put("id", userId);
                params.put("photoid", dpId);
                params.put("id", userId);
                params.put("accessToken", app.getAccessToken());
                params.put("key", app.getApiKey());
                params.put("pkg", app.getPackageName());


                Log.d("register","params="+params.keySet());
                return params;
            }

        };
        // Each attempt waits up to 30000 ms. DefaultRetryPolicy retries the default number of
        // times, growing the timeout by the default backoff multiplier on each retry.
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        app.addToRequestQueue(strReq);
        // Shown after queuing and not cancelable, so the user waits for a reply. Volley delivers
        // responses on the main thread, so when this runs from a UI callback the field is set
        // before either listener dismisses it.
        progressDialog=ProgressDialog.show(context,"Deleting Photo","Please wait...",false,false);
        progressDialog.show();

    }



    // Shortens a count with a k/m/b/t suffix
    public String formatCount(double value,int number) {
        Log.d("format","value="+value);
        try {
            // The pattern keeps at most one decimal and groups thousands, for example 1.234
            // formats as "1.2".
            final NumberFormat format = new DecimalFormat("#,###.#");

            // power is the digit count minus one. For 12345, power is 4, value becomes 12.345,
            // formatted "12.3", and the suffix is 'k'. For 1234 the result is "1.2k".
            final int power = (int) StrictMath.log10(value);
            value = value / Math.pow(10, (power / 3) * 3);
            // Counts below 1000 get the blank first character, so 999 becomes "999 ". Powers of 15
            // and above make charAt throw, and so does 0: log10 gives negative infinity, whose int
            // cast is Integer.MIN_VALUE. Both cases land in the catch.
            final char suffix = " kmbt".charAt(power / 3);
            String v= format.format(value) + suffix;
            // Results longer than four characters lose their decimal part, so "12.3k" becomes
            // "12k" while "1.2k" stays.
            if(v.length()>4)
            {
                v=v.replaceAll("\\.[0-9]+", "");
            }

            return v;
        }catch (Exception ex){
            ex.printStackTrace();
            // Falls back to the raw integer, for example "0" for a count of zero.
            return ""+number;
        }
    }


    View createBannerView(){

        // A new random banner is chosen on every call. An empty list falls through to the bundled
        // banner image.
        ArrayList<BannerItem> banners=app.getBanners();
        if(banners.size()>0) {
            BannerItem item=banners.get(new Random().nextInt(banners.size()));

            Log.d("bnr","url="+item.getImage());
            final ImageView image = new ImageView(context);
            // The bundled image is set first, and Picasso then loads the banner's remote image
            // into the same view.
            image.setImageResource(R.mipmap.hindi_banner);
            image.setAdjustViewBounds(true);
            Picasso.with(context)
                    .load(item.getImage())
                    .into(image);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is parsed at tap time from the banner picked when this view was
                    // built.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                    context.startActivity(intent);

                }
            });
            return image;
        }else {

            // With no banners, the bundled image is shown and a tap opens a fixed store page.
            final ImageView image = new ImageView(context);
            image.setImageResource(R.mipmap.hindi_banner);
            image.setAdjustViewBounds(true);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                    context.startActivity(intent);

                }
            });

            return image;
        }
    }


    public interface LoadMoreListener
    {
    }

    /**
     * Call this once a page load finishes, so that scrolling near the end can set the loading flag
     * again.
     */
    public void resetLoading()
    {
        isLoading = false;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // null gives a spinner row and DpItem gives a tile. Anything else gives a banner row,
        // whose element is then cast to View in onBindViewHolder.
        if(items.get(position) == null) return viewTypeProgress;
        else if(items.get(position) instanceof DpItem) return viewTypeItem;
        else
            return viewTypeBanner;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {

        if(holder instanceof WallpaperAdapter.WallpaperHolder)
        {

            final DpItem item = (DpItem) items.get(position);

            // thumbnail(0.1f) shows a tenth-size version first. The loading drawable covers both
            // the wait and a failed load.
            RequestBuilder<Drawable> requestDownloadedWallpaper=Glide.with(context).load(app.getBaseUrl() + "wallpapers/" + item.getUrl()).placeholder(R.drawable.loading).thumbnail(0.1f);
            requestDownloadedWallpaper=requestDownloadedWallpaper.error(R.drawable.loading);

            WallpaperAdapter.WallpaperHolder wallpaperHolder=((WallpaperAdapter.WallpaperHolder) holder);

            requestDownloadedWallpaper.into(wallpaperHolder.image);
            // Sets the ImageView's bitmap

            wallpaperHolder.downloadsText.setText(formatCount(item.getDownloads(), item.getDownloads()));

            // The delete button is shown only when the item's owner id equals the logged-in
            // profile id, ignoring case. Both branches are needed because recycled rows keep the
            // last row's visibility.
            if (item.getUserId().equalsIgnoreCase(app.getProfileId())) {
                wallpaperHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                wallpaperHolder.deleteButton.setVisibility(View.GONE);
            }
            // The position travels through the tag and is checked against the current size on
            // click, since the list can shrink after binding. For example, tag 9 with 9 items left
            // gives the toast.
            wallpaperHolder.deleteButton.setTag(position);
            wallpaperHolder.deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int clickedPosition = Integer.parseInt(v.getTag().toString());
                    if(clickedPosition>items.size()-1){
                        Toast.makeText(context,"Please refresh page. Some error occured",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new androidx.appcompat.app.AlertDialog.Builder(context)
                            .setTitle("Delete Photo!")
                            .setMessage("Do you really want to delete photo?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // The wallpaper id is read when "Yes" is pressed, from
                                    // whatever item then sits at that index.
                                    deleteWallpaper(clickedPosition,""+((DpItem)items.get(clickedPosition)).getId(),app.getProfileId());
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                }
            });

            wallpaperHolder.root.setTag(position);
            wallpaperHolder.root.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    int clickedPosition = Integer.parseInt(v.getTag().toString());
                    if(clickedPosition>items.size()-1){
                        Toast.makeText(context,"Please refresh page. Some error occured",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // FullScreenActivity receives its item from App, not from Intent extras.
                    app.setSelectedWallpaper((DpItem)items.get(clickedPosition));

                    Intent intent = new Intent(context, FullScreenActivity.class);
                    context.startActivity(intent);
                }
            });

        }else if(holder instanceof ProgressHolder)
        {
            ProgressHolder h=((ProgressHolder) holder);
            // Indeterminate, so the spinner animates without a progress value.
            h.progressBar.setIndeterminate(true);
        }else if(holder instanceof BannerHolder){

            BannerHolder bannerHolder=((BannerHolder) holder);


            // A banner element is a View that may still sit in another row's container from an
            // earlier bind.
            View v = (View)items.get(position);

            // The holder's itemView is the container. Clearing it first keeps exactly one banner
            // per row.
            ViewGroup vp = (ViewGroup)bannerHolder.itemView;
            if (vp.getChildCount() > 0) {
                vp.removeAllViews();
            }

            // A View can have only one parent and addView throws IllegalStateException otherwise,
            // so it is detached from the row that last showed it.
            if (v.getParent() != null) {
                ((ViewGroup)v.getParent()).removeView(v);
            }
            // A tag of "-1" in any case shows a freshly built random banner instead of the element
            // itself, and a new one is built on every bind.
            if (v.getTag()!=null && v.getTag().toString().equalsIgnoreCase("-1")) {
                vp.addView(createBannerView());
            } else {
                vp.addView(v);
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh;
        if(viewType == viewTypeItem)
        {
            // Tiles use the adapter_profile layout, spinners use progress_item, and banners use
            // banner_container.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_profile, parent, false);
            vh = new WallpaperHolder(v);
        }else if(viewType == viewTypeProgress)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            vh = new ProgressHolder(v);
        }else
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_container, parent, false);
            vh = new BannerHolder(v);
        }

        return vh;
    }



    /**
     * Views are looked up once per inflated row and reused on every rebind.
     */
    public class WallpaperHolder extends RecyclerView.ViewHolder
    {

        public final View root;
        ImageView image;
        TextView downloadsText;
        ImageView deleteButton;

        public WallpaperHolder(View v)
        {
            super(v);
            root = v;
            image = v.findViewById(R.id.imageView);
            deleteButton = v.findViewById(R.id.delete);
            downloadsText = v.findViewById(R.id.downloads);

        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder
    {


        /**
         * Holds no views of its own; onBindViewHolder fills its itemView directly.
         */
        BannerHolder(View v)
        {
            super(v);

        }


    }

    /**
     * Static because it uses no adapter state; it holds the spinner shown for null elements.
     */
    public static class ProgressHolder extends RecyclerView.ViewHolder
    {
        public ProgressBar progressBar;
        public ProgressHolder(View v)
        {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }


}

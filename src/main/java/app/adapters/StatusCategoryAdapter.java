/*
 * Shows status categories as rows with a remote icon, name, status count and an optional trending
 * label. A tap opens StatusListActivity2 with the category's id and name and the adapter's current
 * language. It then shows an interstitial ad if one is already loaded and starts loading the next.
 * Language and list can be swapped after construction; the language is read at tap time.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlerel.activity.StatusListActivity2;
import com.renlerel.dpstatus.AdConfig;
import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;

import com.bumptech.glide.Glide;
import models.Category;

import java.util.List;
import java.util.Random;

public class StatusCategoryAdapter extends RecyclerView.Adapter
{


    Context context;
    private List items;
    private final AdHelper adHelper;

    App app;

    /**
     * Sent as the "lang" extra; because it is read when a row is tapped, setLang affects later
     * taps without rebinding.
     */
    String lang;

    public StatusCategoryAdapter(List items, Context context,String lang)
    {
        this.items=items;
        this.context=context;
        app=App.getInstance();
        this.lang=lang;
        this.adHelper=new AdHelper(context);
    }



    /**
     * Swaps the list without notifying RecyclerView; the caller must notify before rows change.
     */
    public void setItems(List items)
    {
        this.items=items;
    }

    public void setLang(String lang)
    {
        this.lang=lang;
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindView((StatusCategoryHolder) holder,position);
    }

     /**
      * Requests a new interstitial. Both callbacks are empty, so readiness is learned only by
      * polling isInterstitialLoaded on the next tap.
      */
     void loadAd() {
        adHelper.loadInterstitial(AdConfig.interstitialAdId, false, new AdHelper.AdListener() {
            @Override
            public void onAdLoaded()
            {


            }
            @Override
            public void onAdFailed()
            {


            }
        });

    }


    public void bindView(final StatusCategoryHolder holder, final int position)
    {

        // Each element must be a Category, or the cast throws ClassCastException.
        holder.category=(Category) items.get(position);

        // The icon URL is the base URL followed directly by the category's icon path, with no
        // "wallpapers/" segment. The launcher icon stands in while loading and on failure.
        Glide.with(context).load(app.getBaseUrl() + ((Category) items.get(position)).getIcon()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.icon); // Sets the ImageView's bitmap

        holder.text.setText(holder.category.getName());

        // A trending value of 0 hides the label with GONE so it takes no space; any other value
        // shows it. Both branches are needed because recycled rows keep the previous row's
        // visibility.
        if(holder.category.getTrending()==0){
            holder.trending.setVisibility(View.GONE);
        }else {
            holder.trending.setVisibility(View.VISIBLE);
        }
        // For example, a getNo() of 25 displays "25 Status".
        holder.count.setText(holder.category.getNo()+" Status");

        holder.layout.setTag(position);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The position comes back from the tag and indexes the current list, so the list
                // must not shrink without rebinding.
                int position=Integer.parseInt(v.getTag().toString());

                Intent intent=new Intent(context, StatusListActivity2.class);
                intent.putExtra("id",((Category) items.get(position)).getId());
                intent.putExtra("name",((Category) items.get(position)).getName());
                intent.putExtra("lang",lang);
                context.startActivity(intent);

                // The ad is shown only if one is already loaded, and only after the new screen is
                // started. A fresh load begins right after so a later tap may find one ready.
                if(adHelper.isInterstitialLoaded()){
                    adHelper.showInterstitial();
                }
                loadAd();
            }
        });
    }



    @Override
    public StatusCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_status_category, parent, false);
        StatusCategoryHolder vh = new StatusCategoryHolder(v);
        return vh;
    }




    //the class is hosting the android widgets that will be used for populating data.
    public class StatusCategoryHolder extends RecyclerView.ViewHolder {

        public final View root;

        public final TextView text;
        public final TextView count;
        ImageView icon;
        LinearLayout layout;
        public final TextView line;
        public final TextView trending;
        public Category category;
        public StatusCategoryHolder(View view) {
            super(view);
            root = view;
            text = view.findViewById(R.id.text);
            count = view.findViewById(R.id.count);
            line = view.findViewById(R.id.line);
            trending = view.findViewById(R.id.trending);
            icon = view.findViewById(R.id.icon);
            layout = view.findViewById(R.id.layout);
        }
    }

   int[] colors= new int[]{
         R.color.fuchsia,  R.color.teal,R.color.orange_color,R.color.grey,R.color.red,R.color.maroon,R.color.purple,R.color.green1,R.color.light_orange};

    Random rnd = new Random();
    int[] accentColors=new int[]{0xFF616261,0xFF131313,0xFF125FF8};
}

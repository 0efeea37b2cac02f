/*
 * Shows DpItem entries as image tiles and opens the tapped one full screen. Each tile's image URL
 * is the App singleton's base URL, then "wallpapers/", then the item's url. Glide loads it and
 * uses the loading drawable both while loading and on failure. A tap stores the item as App's
 * selected wallpaper, starts FullScreenActivity and records the source "Related", so the next
 * screen reads its item from App rather than from the Intent.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.renlerel.activity.FullScreenActivity;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;

import com.bumptech.glide.Glide;
import models.DpItem;

import java.util.List;

public class HomeImageAdapter2 extends RecyclerView.Adapter
{


    Context context;
    /**
     * Raw list whose elements are cast to DpItem both on bind and on click, so an element of any
     * other type throws ClassCastException.
     */
    private List items;

    App app;



    public HomeImageAdapter2(List items, Context context)
    {
        this.items=items;
        this.context=context;
        app=App.getInstance();

    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindView((HomeImageHolder) holder,position);
    }


    public void bindView(final HomeImageHolder holder, final int position)
    {

        holder.item=(DpItem)items.get(position);

        Glide.with(context).load(app.getBaseUrl() + "wallpapers/" + ((DpItem)items.get(position)).getUrl()).placeholder(R.drawable.loading).error(R.drawable.loading).into(holder.image); // Sets the ImageView's bitmap


        // The position is kept in the view's tag and parsed back on click. The check below catches
        // a tag past the end of a list that shrank after binding (for example tag 5 with only 5
        // items left) and shows a toast instead of throwing IndexOutOfBoundsException.
        holder.root.setTag(position);
        holder.root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());

                if(position>items.size()-1){
                    Toast.makeText(context,"Please refresh page. Some error occured",Toast.LENGTH_SHORT).show();
                    return;
                }
                app.setSelectedWallpaper((DpItem)items.get(position));

                Intent intent = new Intent(context, FullScreenActivity.class);
                context.startActivity(intent);
                app.setSource("Related");

            }
        });
    }



    @Override
    public HomeImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_image, parent, false);
        HomeImageHolder vh = new HomeImageHolder(v);
        return vh;
    }


    /**
     * Swaps the list without notifying RecyclerView, so the caller must call a notify method
     * before rows reflect it.
     */
    public void setItems(List items) {
        this.items = items;
    }

    //the class is hosting the android widgets that will be used for populating data.
    public class HomeImageHolder extends RecyclerView.ViewHolder
    {

        public final View root;

        public final ImageView image;
        public DpItem item;

        public HomeImageHolder(View v)
        {
            super(v);
            root = v;
            image = v.findViewById(R.id.imageView);
        }
    }

}

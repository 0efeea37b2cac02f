/*
 * Shows StatusItem texts in rows with edit, save, copy and share icons, and passes every tap to
 * one OnItemClickListener. The adapter itself only draws the text and the saved state. Each holder
 * registers itself as the click handler for its five views and reports the tapped view with the
 * row's adapter position. The listener therefore tells the actions apart by the view it receives
 * and performs them itself.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlerel.dpstatus.R;

import models.StatusItem;

import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter
{


    Context context;
    /**
     * This empty list is replaced by the constructor argument, so a null argument makes
     * getItemCount throw.
     */
    ArrayList<StatusItem> items=new ArrayList<>();
    StatusAdapter.OnItemClickListener listener;

    public StatusAdapter(Context context, ArrayList<StatusItem> items)
    {
        this.context=context;
        this.items=items;
    }



    @Override
    public int getItemCount()
    {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindView((StatusHolder) holder,position);
    }


    public void bindView(final StatusHolder holder, final int position)
    {

        StatusItem item=items.get(position);

        // Line breaks are removed with nothing put in their place, so "Good\nmorning" shows as
        // "Goodmorning".
        holder.placeName.setText(item.getText().replace("\n",""));
        // A saved value of 0 shows the outline bookmark; any other value shows the filled one.
        if(item.getSaved()==0){
            holder.saveButton.setImageResource(R.drawable.ic_baseline_bookmark_border_24);
        }else {
            holder.saveButton.setImageResource(R.drawable.ic_baseline_bookmark_24);
        }



    }



    @Override
    public StatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_status, parent, false);
        StatusHolder vh = new StatusHolder(v);
        return vh;
    }



    //the class is hosting the android widgets that will be used for populating data.
    public class StatusHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        public TextView placeName;
        ImageView editButton;
        ImageView saveButton;
        ImageView copyButton;
        ImageView shareButton;

        public StatusHolder(View view)
        {
            super(view);
            placeName = view.findViewById(R.id.placeName);
            editButton = view.findViewById(R.id.edit);
            saveButton = view.findViewById(R.id.save);
            copyButton = view.findViewById(R.id.copy);
            shareButton = view.findViewById(R.id.share);

            editButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            copyButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            placeName.setOnClickListener(this);

            // Black shadow with radius 1.6 and offsets of 1.5 and 1.3 pixels, to keep the text
            // readable over any background.
            placeName.setShadowLayer(1.6f, 1.5f, 1.3f, Color.BLACK);
        }

        @Override
        public void onClick(View v)
        {

            if(listener!=null)
            {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
                // removed or before a data change is laid out, so the listener must check for it
                // before indexing the list.
                listener.onItemClick(v,getAdapterPosition());
            }

        }
    }


    /**
     * Replaces any earlier listener; null stops taps from being reported.
     */
    public void setListener(OnItemClickListener listener)
    {
        this.listener=listener;
    }


    public interface OnItemClickListener
    {
        public void onItemClick(View view,int position);

    }

}

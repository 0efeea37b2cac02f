/*
 * Lists category names as plain text rows and hands the tapped name to a registered
 * OnCategoryClickListener. List elements are cast to String both when a row is bound and when it
 * is tapped. The row's position is carried between the two through the layout's view tag. Taps do
 * nothing until a listener has been set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlerel.dpstatus.AdHelper;
import com.renlerel.dpstatus.App;
import com.renlerel.dpstatus.R;

import java.util.List;

public class SearchCategoryAdapter extends RecyclerView.Adapter
{


    Context context;
    private List items;
    OnCategoryClickListener listener;
    App app;
    private final AdHelper adHelper;


    public SearchCategoryAdapter(List items, Context context)
    {
        this.items=items;
        this.context=context;
        app=App.getInstance();
      this.adHelper=new AdHelper(context);
    }



    @Override
    public int getItemCount()
    {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindView((SearchCategoryHolder) holder,position);
    }


    public void bindView(final SearchCategoryHolder holder, final int position)
    {

        // Each element must be a String; any other type throws ClassCastException here.
        holder.category=(String)items.get(position);

        holder.text.setText(holder.category);


        // The click reads the name at this index from the current list, not the bound string. If
        // the list shrinks without rebinding, an index past its end throws
        // IndexOutOfBoundsException.
        holder.layout.setTag(position);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int position=Integer.parseInt(v.getTag().toString());
                // No listener means the tap is silently dropped.
                if(listener!=null){
                    listener.onCategoryClick((String) items.get(position));
                }
            }
        });
    }



    @Override
    public SearchCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_category, parent, false);
        SearchCategoryHolder vh = new SearchCategoryHolder(v);
        return vh;
    }



    //the class is hosting the android widgets that will be used for populating data.
    public class SearchCategoryHolder extends RecyclerView.ViewHolder {

        public final View root;

        public final TextView text;
        LinearLayout layout;
        public String category;
        public SearchCategoryHolder(View view) {
            super(view);
            root = view;
            text = view.findViewById(R.id.text);

            layout = view.findViewById(R.id.layout);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns tap reporting off again.
     */
    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnCategoryClickListener
    {

        /**
         * Receives the exact string held in the list at the tapped position.
         */
        void  onCategoryClick(String categoryname);
    }
}

/*
 * Feeds a RecyclerView with one card per DataCisterna, showing its getCisterna text and passing
 * taps to a CisternaClickListener. onCreateViewHolder inflates a card and attaches one click
 * handler per holder, and onBindViewHolder fills the text and stores the bound item in that holder
 * for the handler to read. The list is stored as given, not copied, so later changes to it appear
 * only after the RecyclerView is told of them.
 */
package net.ixreria.darlmobile;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class AdapterCisterne extends RecyclerView.Adapter<AdapterCisterne.CisternaViewHolder> {

    List<DataCisterna> cisterne;
    CisternaClickListener listener;

    AdapterCisterne(List<DataCisterna> cisterne, CisternaClickListener listener) {
        this.cisterne = cisterne;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CisternaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dett_cisterna, viewGroup, false);
        final CisternaViewHolder pvh = new CisternaViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads pvh.cisterna at click time instead of capturing an item, so a recycled
                // holder reports the item it was last bound to.
                listener.onItemClick(v, pvh.cisterna);
            }
        });

        return pvh;
    }

    @Override
    public void onBindViewHolder(CisternaViewHolder cisternaViewHolder, int i) {
        cisternaViewHolder.m_cisterna.setText(cisterne.get(i).getCisterna());
        // Without this store, the click handler set up in onCreateViewHolder would keep sending
        // the previously bound item.
        cisternaViewHolder.cisterna = cisterne.get(i);
    }

    @Override
    public int getItemCount() {
        return cisterne.size();
    }


    public static class CisternaViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView m_cisterna;
        DataCisterna cisterna;

        CisternaViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.c_cv);
            m_cisterna = itemView.findViewById(R.id.m_cisterna);
            // Starts with an empty DataCisterna so a tap before the first bind passes a non-null
            // object to the listener.
            cisterna = new DataCisterna();
        }
    }
}

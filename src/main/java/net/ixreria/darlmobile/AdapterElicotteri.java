/*
 * Feeds a RecyclerView with one card per DataElicottero, showing its getElicottero text and
 * passing taps to an ElicotteroClickListener. onCreateViewHolder inflates the card and installs a
 * single click handler per holder, and onBindViewHolder writes the text and records which item the
 * holder now shows. The list is kept by reference rather than copied, so edits to it reach the
 * screen only once the RecyclerView is notified.
 */
package net.ixreria.darlmobile;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class AdapterElicotteri extends RecyclerView.Adapter<AdapterElicotteri.ElicotteroViewHolder> {

    List<DataElicottero> elicotteri;
    ElicotteroClickListener listener;

    AdapterElicotteri(List<DataElicottero> elicotteri, ElicotteroClickListener listener) {
        this.elicotteri = elicotteri;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ElicotteroViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dett_elicottero, viewGroup, false);
        final ElicotteroViewHolder pvh = new ElicotteroViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item is read from the holder when the tap happens, so after recycling the
                // listener gets the currently bound helicopter.
                listener.onItemClick(v, pvh.elicottero);
            }
        });

        return pvh;
    }

    @Override
    public void onBindViewHolder(ElicotteroViewHolder elicotteroViewHolder, int i) {
        elicotteroViewHolder.m_elicottero.setText(elicotteri.get(i).getElicottero());
        // Keeps the holder's item in step with its text; skipping it would make taps report a
        // stale item.
        elicotteroViewHolder.elicottero = elicotteri.get(i);
    }

    @Override
    public int getItemCount() {
        return elicotteri.size();
    }


    public static class ElicotteroViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView m_elicottero;
        DataElicottero elicottero;

        ElicotteroViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.e_cv);
            m_elicottero = itemView.findViewById(R.id.m_elicottero);
            // An empty DataElicottero placeholder keeps the listener argument non-null if a card
            // is tapped before binding.
            elicottero = new DataElicottero();
        }
    }
}

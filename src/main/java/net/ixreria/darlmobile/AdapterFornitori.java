/*
 * Feeds a RecyclerView with one card per DataFornitore, showing its getFornitore text and
 * forwarding taps to a FornitoreClickListener. Each holder gets one click handler when created in
 * onCreateViewHolder, and onBindViewHolder sets the text and stores the item that the handler
 * later passes on. The list is held as passed in, not copied, so any change to it shows only after
 * the RecyclerView is informed.
 */
package net.ixreria.darlmobile;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class AdapterFornitori extends RecyclerView.Adapter<AdapterFornitori.FornitoreViewHolder> {

    List<DataFornitore> fornitori;
    FornitoreClickListener listener;

    AdapterFornitori(List<DataFornitore> fornitori, FornitoreClickListener listener) {
        this.fornitori = fornitori;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public FornitoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dett_fornitore, viewGroup, false);
        final FornitoreViewHolder pvh = new FornitoreViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pvh.fornitore is looked up on each tap, not fixed at creation, so a reused
                // holder reports its latest bound supplier.
                listener.onItemClick(v, pvh.fornitore);
            }
        });

        return pvh;
    }

    @Override
    public void onBindViewHolder(FornitoreViewHolder fornitoreViewHolder, int i) {
        fornitoreViewHolder.f_fornitore.setText(fornitori.get(i).getFornitore());
        // Must follow every rebind; otherwise the handler would send the item this holder showed
        // before.
        fornitoreViewHolder.fornitore = fornitori.get(i);
    }

    @Override
    public int getItemCount() {
        return fornitori.size();
    }


    public static class FornitoreViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView f_fornitore;
        DataFornitore fornitore;

        FornitoreViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.f_cv);
            f_fornitore = itemView.findViewById(R.id.f_fornitore);
            // Placeholder DataFornitore so a tap before any bind still hands the listener a
            // non-null object.
            fornitore = new DataFornitore();
        }
    }
}

/*
 * Feeds a RecyclerView with one card per DataOperatore, showing its getOperatore text and sending
 * taps to an OperatoreClickListener. A click handler is attached once per holder in
 * onCreateViewHolder, and onBindViewHolder sets the text and saves the item that handler will
 * deliver. The list is referenced rather than copied, so modifications appear only after the
 * RecyclerView is notified of them.
 */
package net.ixreria.darlmobile;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class AdapterOperatori extends RecyclerView.Adapter<AdapterOperatori.OperatoreViewHolder> {

    List<DataOperatore> operatori;
    OperatoreClickListener listener;

    AdapterOperatori(List<DataOperatore> operatori, OperatoreClickListener listener) {
        this.operatori = operatori;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public OperatoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dett_operatore, viewGroup, false);
        final OperatoreViewHolder pvh = new OperatoreViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looks up pvh.operatore when tapped, not when created, so a recycled card passes
                // the operator it is now bound to.
                listener.onItemClick(v, pvh.operatore);
            }
        });
        return pvh;
    }

    @Override
    public void onBindViewHolder(OperatoreViewHolder operatoreViewHolder, int i) {
        operatoreViewHolder.o_operatore.setText(operatori.get(i).getOperatore());
        // Keeps the holder's item matching its text; leaving it out would make taps deliver the
        // previous operator.
        operatoreViewHolder.operatore = operatori.get(i);
    }

    @Override
    public int getItemCount() {
        return operatori.size();
    }


    public static class OperatoreViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView o_operatore;
        DataOperatore operatore;

        OperatoreViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.o_cv);
            o_operatore = itemView.findViewById(R.id.o_operatore);
            // Empty DataOperatore so the listener never receives null for a card tapped before
            // binding.
            operatore = new DataOperatore();
        }
    }
}

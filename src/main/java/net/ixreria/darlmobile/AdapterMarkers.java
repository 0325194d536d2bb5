/*
 * Lists markers as cards showing the file name, coordinates, altitude and an upload status icon,
 * and forwards taps to a MarkerClickListener. onCreateViewHolder inflates a card and installs one
 * click handler per holder. onBindViewHolder formats the numbers, chooses the icon from the Upload
 * value and stores the bound marker for that handler. The list is kept by reference, not copied.
 */
package net.ixreria.darlmobile;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterMarkers extends RecyclerView.Adapter<AdapterMarkers.MarkerViewHolder> {

    List<DataMarker> markers;
    MarkerClickListener listener;

    /**
     * Coordinates use seven decimals with digit grouping, and altitude uses two. Symbols follow
     * the device's default locale. For example, latitude 45.12345678 shows as 45.1234568 and
     * altitude 1234.5 shows as 1,234.50 in an English locale.
     */
    private DecimalFormat df7 = new DecimalFormat("#,##0.0000000");
    private DecimalFormat df2 = new DecimalFormat("#,##0.00");

    AdapterMarkers(List<DataMarker> markers, MarkerClickListener listener) {
        this.markers = markers;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public MarkerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.marker, viewGroup, false);
        final MarkerViewHolder pvh = new MarkerViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The marker is read from the holder at tap time, so a recycled card reports the
                // marker it currently shows.
                listener.onItemClick(v, pvh.marker);
            }
        });

        return pvh;
    }

    @Override
    public void onBindViewHolder(MarkerViewHolder markerViewHolder, int i) {
        markerViewHolder.m_note.setText(markers.get(i).getNomefile());
        markerViewHolder.m_latitudine.setText("Lat " + df7.format(markers.get(i).getLatitudine()));
        markerViewHolder.m_longitudine.setText("Lng " + df7.format(markers.get(i).getLongitudine()));
        markerViewHolder.m_altitudine.setText("Alt " + df2.format(markers.get(i).getAltitudine()));
        // Without this store, a tap on a rebound card would send the marker from its earlier
        // position.
        markerViewHolder.marker = markers.get(i);
        // Only 0 shows the stopwatch, and every other value shows the success icon. This is the
        // same 0 test that DBDARL.read_markertoupload uses to select rows.
        if (markers.get(i).getUpload() == 0) {
            markerViewHolder.m_loaded.setBackgroundResource(R.drawable.stopwatch);
        } else {
            markerViewHolder.m_loaded.setBackgroundResource(R.drawable.success);
        }
    }

    @Override
    public int getItemCount() {
        return markers.size();
    }


    public static class MarkerViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView m_note;
        TextView m_latitudine;
        TextView m_longitudine;
        TextView m_altitudine;
        ImageView m_loaded;
        int m_upload;
        DataMarker marker;

        MarkerViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.m_cv);
            m_note = itemView.findViewById(R.id.m_note);
            m_latitudine = itemView.findViewById(R.id.m_latitudine);
            m_longitudine = itemView.findViewById(R.id.m_longitudine);
            m_altitudine = itemView.findViewById(R.id.m_altitudine);
            m_loaded = itemView.findViewById(R.id.imageViewStatus);
            // An empty DataMarker keeps the listener argument non-null before the first bind.
            marker = new DataMarker();
        }
    }
}

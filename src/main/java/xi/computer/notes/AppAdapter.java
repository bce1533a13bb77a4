/*
 * Shows app links as rows with an icon and a name, and Glide loads each icon from its URL. The
 * adapter keeps its own list, which setLinks replaces as a whole and clear empties, each followed
 * by a full redraw. A tap passes only the adapter position, so the handler must look it up in a
 * list kept in the same order as the one given to setLinks.
 */
package xi.computer.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import models.LinkItem;

/**
 * Rows of the app links list. A tap hands the row's position to the listener.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.LinkHolder> {

    public interface OnLinkClickListener {
        void onLinkClicked(int position);
    }

    private final Context context;
    private final OnLinkClickListener listener;
    private final List<LinkItem> links = new ArrayList<>();

    public AppAdapter(Context context, OnLinkClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The items are copied into the internal list, so later changes to newLinks do not show until
     * setLinks is called again, and a null list would throw in addAll.
     */
    public void setLinks(List<LinkItem> newLinks) {
        links.clear();
        links.addAll(newLinks);
        notifyDataSetChanged();
    }

    public void clear() {
        links.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LinkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LinkHolder(LayoutInflater.from(context).inflate(R.layout.item_app_link, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LinkHolder holder, int position) {
        LinkItem link = links.get(position);
        // Glide ties the load to the context's lifecycle and replaces any earlier request on the
        // recycled ImageView.
        Glide.with(context).load(link.getImageUrl()).into(holder.icon);
        holder.name.setText(link.getName());
        // The position is read when the row is tapped, not when it is bound, so it follows moves;
        // it can be NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onLinkClicked(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    static class LinkHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        LinkHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivAppIcon);
            name = view.findViewById(R.id.tvAppLinkName);
        }
    }
}

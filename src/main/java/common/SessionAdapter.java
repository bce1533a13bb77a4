/*
 * Binds SessionItem rows into a RecyclerView, using the empty layout for any item whose page is
 * null and the session layout otherwise. The view type from getItemViewType decides which holder
 * onCreateViewHolder builds, and onBindViewHolder fills only session holders. A tap on a session
 * row goes through openSession, which may show the interstitial and then starts ViewerActivity
 * with the page under the "getInitialPage" extra. The constructor keeps the caller's list itself,
 * so the owner must call the notify methods after changing it.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;

import utils.AdPrefs;
import xi.computer.notes.R;
import xi.computer.notes.ViewerActivity;

/**
 * Session rows and empty rows of the index. A tap on a session shows the interstitial, unless
 * there is none or ads are disabled, then opens the viewer at the session's page.
 */
public class SessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SESSION = 0;
    private static final int TYPE_EMPTY = 1;

    private final Context context;
    private final ArrayList<SessionItem> items;
    private final InterstitialAd interstitialAd;
    private final AdPrefs prefs;

    public SessionAdapter(Context context, ArrayList<SessionItem> items, InterstitialAd interstitialAd, AdPrefs prefs) {
        this.context = context;
        this.items = items;
        this.interstitialAd = interstitialAd;
        this.prefs = prefs;
    }

    @Override
    public int getItemViewType(int position) {
        // A null page marks the empty row: the no-argument SessionItem leaves page null, while the
        // full constructor boxes an int and so never stores null.
        return items.get(position).getPage() == null ? TYPE_EMPTY : TYPE_SESSION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_EMPTY) {
            // Empty rows need no view lookups, so an anonymous holder is enough; the empty braces
            // are needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_session_empty, parent, false)) {
            };
        }
        return new SessionHolder(inflater.inflate(R.layout.item_session, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Empty-row holders fail this check, so they stay as inflated and get no click listener.
        if (holder instanceof SessionHolder) {
            SessionItem item = items.get(position);
            SessionHolder sessionHolder = (SessionHolder) holder;
            sessionHolder.image.setImageDrawable(item.getImage());
            sessionHolder.title.setText(item.getTitle());
            sessionHolder.chapter.setText(item.getChapter());
            // The lambda captures the item of this bind, and a recycled holder is bound again with
            // its new item, so a tap opens the session the row shows now.
            holder.itemView.setOnClickListener(v -> openSession(item));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void openSession(SessionItem item) {
        // Either a set "Disabled" flag or no loaded interstitial skips the ad. The viewer is
        // started straight after show in both cases, not when the ad closes.
        if (interstitialAd != null && !prefs.getBoolean("Disabled")) {
            // The cast needs the adapter's context to be an Activity; an application context would
            // throw ClassCastException here.
            interstitialAd.show((Activity) context);
        }
        Intent intent = new Intent(context, ViewerActivity.class);
        // Unboxing cannot meet null here, because only session rows, whose page is set, get this
        // listener.
        intent.putExtra("getInitialPage", (int) item.getPage());
        context.startActivity(intent);
    }

    static class SessionHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView chapter;

        SessionHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivSessionImage);
            title = view.findViewById(R.id.tvSessionTitle);
            chapter = view.findViewById(R.id.tvSessionChapter);
        }
    }
}

/*
 * The adapter picks a view type from the position, and that type chooses the layout inflated in
 * onCreateViewHolder. onBindViewHolder then fills only the views that this layout has. The one
 * ViewHolder class looks up all four ids, so the views missing from a row's layout are null and
 * are never touched for that row type.
 */
package com.lanvara.bd.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drawer list: row 0 is a header with the name and e-mail, rows 1 to titles.length the titles
 * with their icons, in order.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private String[] titles;
    /**
     * Must be at least as long as titles, because the row at position p reads icons[p - 1].
     */
    private int[] icons;
    private String name;
    private String email;
    private Context context;

    public MenuAdapter(String[] titles, int[] icons, String name, String email, Context context) {
        this.titles = titles;
        this.icons = icons;
        this.name = name;
        this.email = email;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        TextView nameView;
        TextView emailView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.rowText);
            imageView = itemView.findViewById(R.id.rowIcon);
            nameView = itemView.findViewById(R.id.name);
            emailView = itemView.findViewById(R.id.email);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_HEADER gets the row layout.
        int layout = viewType == TYPE_HEADER ? R.layout.menu_header : R.layout.menu_row;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            holder.nameView.setText(name);
            holder.emailView.setText(email);
        } else {
            // Example: position 3 shows titles[2] with icons[2].
            holder.textView.setText(titles[position - 1]);
            holder.imageView.setImageResource(icons[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the titles, for the header, so an empty titles array still shows the
        // header row.
        return titles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }
}

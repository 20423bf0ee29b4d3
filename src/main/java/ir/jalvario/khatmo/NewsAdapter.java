/*
 * Renders news rows from four index-aligned lists and handles the tap that opens an item. Each row
 * shows the title in an asset font, with an unseen badge if the item is unseen. Tapping a row
 * marks the item seen in the status list and opens a dialog with the full content. It then fades
 * the badge away, and once the animation ends it writes the seen state to the news table by rowid
 * and refreshes the list. The lists are kept by reference, so status changes made here show in the
 * caller's list too.
 */
package ir.jalvario.khatmo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class NewsAdapter extends BaseAdapter {
    private ArrayList<Boolean> status;
    private ArrayList<String> title, content, pos;
    private Context context;
    private int selectedPosition = -1;

    /**
     * All four lists must be index-aligned and the same length. pos holds rowid strings.
     */
    NewsAdapter(Context context, ArrayList<String> title, ArrayList<String> content, ArrayList<Boolean> status, ArrayList<String> pos) {
        this.title = title;
        this.content = content;
        this.status = status;
        this.pos = pos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public String getItem(int i) {
        return title.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so items can't be told apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_row, parent, false);
        }

        final LinearLayout row = (LinearLayout) view.findViewById(R.id.row);
        final TextView textView = (TextView) view.findViewById(R.id.textView);
        final TextView statusView = (TextView) view.findViewById(R.id.textViewStatus);
        // Only unseen items make the badge visible. A recycled row may hold a shown badge, or one
        // that a tap faded and moved, so both are reset.
        if (!status.get(position)) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setAlpha(1f);
            statusView.setTranslationY(0);
        } else
            statusView.setVisibility(View.GONE);

        textView.setText(title.get(position));
        // A new LocalData for each bound row. It is used only by the click's animation callback.
        final LocalData local = new LocalData(context);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/BNazanin.ttf"));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status flips before the animation starts, so a rebind during the 300 ms fade
                // already hides the badge.
                status.set(position, true);
                showNews(position, parent);
                // Slides the badge down by the row's height while fading it to transparent.
                statusView.animate().translationY(v.getHeight()).alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        statusView.setVisibility(View.GONE);
                        // pos holds rowid strings, parsed to an int for SeenNews.
                        local.SeenNews(Integer.valueOf(pos.get(position)));
                        notifyDataSetChanged();
                    }
                });
            }
        });

        return view;
    }

    /**
     * Opens a dialog with the title as a right-aligned custom title and the content in the
     * shownews layout. The dialog is built from the root view's context rather than the adapter's
     * context, which News supplies as the application context.
     */
    void showNews(int position, ViewGroup parent) {
        TextView textView = new TextView(parent.getRootView().getContext());
        textView.setText(title.get(position));
        textView.setGravity(Gravity.RIGHT);
        // Padding is left, top, right and bottom, in pixels.
        textView.setPadding(20, 60, 90, 20);
        textView.setTextSize(16);
        View view = View.inflate(parent.getRootView().getContext(), R.layout.shownews, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        // LinkMovementMethod makes links in the content clickable.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setText(content.get(position));

        // The positive button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(parent.getRootView().getContext())
                .setCustomTitle(textView)
                .setView(view)
                .setPositiveButton("تایید", null).show();
    }
}
